/*
 * Test helpers that run the app against a local ApiServer and drive it through Robolectric.
 * startServer must run before the app is built, because it changes the base URL the app reads.
 * signIn writes the session the app reads at startup. click, findText and waitUntil drive and
 * inspect views. waitUntil runs the main looper while network answers arrive from other threads.
 */
package com.example.administrator.learningdrops;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.learningdrops.act.MainActivity;
import com.example.administrator.learningdrops.bd_update.BdSdkPromptDialog;
import com.example.administrator.learningdrops.download.UpdatePromptDialog;
import com.example.administrator.learningdrops.net.ApiUrls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import butterknife.internal.DebouncingOnClickListener;

import static org.junit.Assert.assertEquals;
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
        return startServer("stubs/apiserver/data.json", "target/apk");
    }

    /** Starts the app by the package's launch intent and waits until both update checks have shown their prompts. */
    public static ActivityController<MainActivity> launch() throws Exception {
        Context app = context();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This checks that the manifest's launcher entry really is MainActivity, so the cast
        // controller matches what a user would open.
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // setup drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        waitUntil(() -> manager.findFragmentByTag(UpdatePromptDialog.class.getName()) != null
                && manager.findFragmentByTag(BdSdkPromptDialog.class.getName()) != null);
        return controller;
    }

    public static ApiServer startServer(String dataFile, String apkDir) throws Exception {
        int port = freePort();
        // ApiUrls.BASE_URL is static, so this must be set before the app sends its first request.
        ApiUrls.BASE_URL = "http://127.0.0.1:" + port + "/";
        return ApiServer.start(port, dataFile, apkDir);
    }

    /** A port that nothing listens on. */
    public static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** Signs in as the app keeps its session: user id and token in its preferences. */
    public static void signIn(int userId, String token) {
        // commit writes synchronously, so the app under test sees the session on its next read.
        context().getSharedPreferences("user_session", Context.MODE_PRIVATE).edit()
                .putInt("userId", userId).putString("token", token).commit();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clicks, then runs the main looper. Butterknife ignores clicks until a runnable it posts has
     * run; a test that left it queued would block these clicks, so they are let through first.
     */
    public static void click(View view) throws Exception {
        // The flag is static, so setBoolean takes null as its target.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        view.performClick();
        // Running the main looper here makes the click's posted work, such as fragment commits,
        // happen before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view with exactly this text, or null. */
    public static TextView findText(View view, String text) {
        // isShown also requires every ancestor to be visible. The search is depth-first, and the
        // first match in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown()) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds, or fails after ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running the looper delivers answers posted from server or Volley threads before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The timeout is checked after the condition, so a condition that holds right at the
            // deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to post before the next pass.
            Thread.sleep(20);
        }
    }
}
