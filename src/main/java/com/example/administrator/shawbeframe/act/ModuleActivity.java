/*
 * Base activity that joins the AppManager stack and registers a local receiver in onCreate, and
 * undoes both in onDestroy. It tracks a resumed flag between onResume and onPause. Any code can
 * reach a live screen by broadcasting an Intent whose action is that screen's class name;
 * subclasses override handleIntent to react.
 */
package com.example.administrator.shawbeframe.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.example.administrator.shawbeframe.manager.AppManager;

/**
 * Activity base: keeps the AppManager stack, knows whether it is resumed, and hands every local
 * broadcast sent on its class name to handleIntent.
 */
public class ModuleActivity extends AppCompatActivity {
    private boolean resumed;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so handleIntent may touch views.
            handleIntent(context, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The action is the runtime class name, so a subclass receives only broadcasts addressed
        // to its own class.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(getClass().getName()));
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the reverse order of onCreate, so no broadcast arrives once teardown
        // has begun.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    protected void handleIntent(Context context, Intent intent) {
    }

    public void openActivity(Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the fragment named fragmentName, with these arguments, in a ModuleFragmentActivity.
     */
    public void openFragmentActivity(Class<?> activity, String fragmentName, Bundle arguments) {
        startActivity(ModuleFragmentActivity.buildIntent(this, activity, fragmentName, arguments));
    }
}
