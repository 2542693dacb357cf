/*
 * Maps a VolleyError to the string resource for the message shown to the user.
 */
package com.example.administrator.shawbevolley.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.example.administrator.learningdrops.R;

/**
 * The string resource that tells the user what kind of Volley error happened.
 */
public class VolleyErrorHelper {

    public static int getMessageResId(VolleyError error) {
        // Example: a 500 answer arrives as a ServerError and maps to volley_server_error. Any
        // other VolleyError falls through to the generic network message.
        if (error instanceof TimeoutError) return R.string.volley_timeout_error;
        if (error instanceof NoConnectionError) return R.string.volley_no_connection_error;
        if (error instanceof AuthFailureError) return R.string.volley_auth_failure_error;
        if (error instanceof ServerError) return R.string.volley_server_error;
        if (error instanceof ParseError) return R.string.volley_parse_error;
        return R.string.volley_network_error;
    }
}
