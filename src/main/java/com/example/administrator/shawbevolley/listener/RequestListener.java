/*
 * The callback pair for a network request's outcome, either an error or a parsed JSON result.
 */
package com.example.administrator.shawbevolley.listener;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * The answer of a request; tag is the request code it was sent with.
 */
public interface RequestListener {

    void onError(Object tag, VolleyError error);

    void onSuccess(Object tag, JSONObject jRoot);
}
