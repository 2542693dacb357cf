package com.example.administrator.learningdrops;

import android.content.Context;
import android.os.Looper;

import com.example.administrator.learningdrops.net.UserSession;

import org.robolectric.RuntimeEnvironment;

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
     * Starts the server with the sample data, fresh for each test; stop it in @After.
     */
    public static ApiServer startServer() throws Exception {
        return ApiServer.start(8089, "stubs/apiserver/data.json");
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
