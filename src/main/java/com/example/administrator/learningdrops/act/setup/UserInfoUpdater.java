package com.example.administrator.learningdrops.act.setup;

import android.content.Context;

import com.example.administrator.learningdrops.net.ApiClient;
import com.example.administrator.learningdrops.net.ApiParams;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.shawbevolley.listener.RequestListener;

/**
 * Changes one field of the signed-in user's data (request 20); the listener gets the reply.
 */
public class UserInfoUpdater {

    public static void update(Context context, Object cancelTag, String field, String value,
                              RequestListener listener) {
        ApiClient.postJson(context, cancelTag, 20,
                ApiParams.updateUserInfo(UserSession.getToken(context), field, value), listener);
    }
}
