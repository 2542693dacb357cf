// Stand-in for the Umeng analytics agent: the real one reports to its remote service, which no run here
// may reach. Page timing is kept in memory and logged.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> START_TIMES = new HashMap<>();

    private MobclickAgent() {
    }

    public static synchronized void onPageStart(String pageName) {
        START_TIMES.put(pageName, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String pageName) {
        Long start = START_TIMES.remove(pageName);
        if (start == null)
            return;
        Log.d(TAG, pageName + " shown for " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }
}
