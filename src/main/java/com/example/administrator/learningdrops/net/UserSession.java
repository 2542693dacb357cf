/*
 * Reads the session from a private SharedPreferences file and signs out by clearing that file.
 * Nothing here writes the id or the token.
 */
package com.example.administrator.learningdrops.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, stored by the app: user id and token, both null when signed out.
 */
public class UserSession {
    private static final String PREFS = "user_session";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Integer getUserId(Context context) {
        SharedPreferences prefs = prefs(context);
        // getInt cannot return null, so contains is what tells an absent id apart from a stored 0.
        return prefs.contains("userId") ? prefs.getInt("userId", 0) : null;
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    /**
     * Signs out.
     */
    public static void clear(Context context) {
        // apply writes to disk asynchronously, but reads in this process already see the cleared
        // values.
        prefs(context).edit().clear().apply();
    }
}
