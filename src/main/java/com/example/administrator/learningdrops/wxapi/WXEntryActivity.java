/*
 * Relays a share result by broadcasting on the beneath screen's class name, the action that
 * ModuleActivity registers its receiver for, so that screen's handleIntent receives it.
 */
package com.example.administrator.learningdrops.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.example.administrator.learningdrops.base.BaseFragmentActivity;
import com.example.administrator.shawbeframe.manager.AppManager;

/**
 * Container screen for the fragment named in its intent. WeChat also starts it with the result
 * of a share (int extra "errCode", 0 for success): that result goes to the screen below as a
 * local broadcast with "type" 1 and "err_ok", and this screen closes.
 */
public class WXEntryActivity extends BaseFragmentActivity {
    public static final String EXTRA_ERR_CODE = "errCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super adds this screen on top of the stack.
        Activity below = AppManager.getInstance().currentActivity();
        super.onCreate(savedInstanceState);
        // Without this extra, the screen behaves as a plain fragment container and stays open.
        if (getIntent().hasExtra(EXTRA_ERR_CODE)) {
            if (below != null) {
                Intent result = new Intent(below.getClass().getName());
                result.putExtra("type", 1);
                // A value of another type stored under the key would still read as the default -1.
                result.putExtra("err_ok", getIntent().getIntExtra(EXTRA_ERR_CODE, -1));
                LocalBroadcastManager.getInstance(this).sendBroadcast(result);
            }
            // The screen closes even when nothing is below it; in that case the result is dropped.
            finish();
        }
    }
}
