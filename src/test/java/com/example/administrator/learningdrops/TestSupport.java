package com.example.administrator.learningdrops;

import android.content.Context;
import android.os.Looper;

import com.example.administrator.learningdrops.net.ApiUrls;
import com.example.administrator.learningdrops.net.UserSession;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the API server stand-in on the app's base URL, a sign-in as a user of its
 * data, and waiting for answers that arrive on the main looper.
 */
public class TestSupport {

    /**
     * Starts the server with the sample data, fresh for each test, on a free port that the app's
     * base-URL setting is pointed at; stop it in @After.
     */
    public static ApiServer startServer() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        ApiUrls.BASE_URL = "http://127.0.0.1:" + port + "/";
        return ApiServer.start(port, "stubs/apiserver/data.json");
    }

    public static void signIn(int userId, String token) {
        UserSession.save(context(), userId, token);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds, or fails after ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
