/*
 * A single shared instance that writes debug-level log lines.
 */
package com.example.administrator.shawbeframe.core;

import android.util.Log;

/**
 * Debug log under the caller's tag.
 */
public class LogManager {
    private static final LogManager instance = new LogManager();

    public static LogManager getInstance() {
        return instance;
    }

    public void log(String tag, String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d(tag, String.valueOf(message));
    }
}
