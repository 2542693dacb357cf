/*
 * A lazily created holder for a single Volley RequestQueue. Screens add requests to it and cancel
 * them by tag.
 */
package com.example.administrator.shawbevolley.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue.
 */
public class RequestManager {
    private static RequestManager instance;
    private final RequestQueue queue;

    private RequestManager(Context context) {
        // The application context is used so the queue does not keep the first caller's activity
        // alive.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestManager getInstance(Context context) {
        // Only the first call's context is used. Later calls get the same queue whatever context
        // they pass.
        if (instance == null) instance = new RequestManager(context);
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        // Volley's add returns the same request it was given, so callers can keep it to cancel
        // later.
        return queue.add(request);
    }

    /**
     * Cancels every request sent with this tag, so no answer reaches a closed screen.
     */
    public void cancelAll(Object tag) {
        queue.cancelAll(tag);
    }
}
