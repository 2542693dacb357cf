/*
 * Started through buildIntent, which stores the fragment's class name and optional arguments as
 * extras. onCreate instantiates that fragment and puts it in the content view.
 */
package com.example.administrator.shawbeframe.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Container activity: shows the fragment whose class name is in the intent, with the intent's
 * arguments.
 */
public class ModuleFragmentActivity extends ModuleActivity {
    public static final String FRAGMENT_NAME = "fragmentName";
    public static final String ARGUMENTS = "arguments";

    public static Intent buildIntent(Context context, Class<?> activity, String fragmentName, Bundle arguments) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(FRAGMENT_NAME, fragmentName);
        if (arguments != null) intent.putExtra(ARGUMENTS, arguments);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentName = getIntent().getStringExtra(FRAGMENT_NAME);
        // On recreation the fragment manager restores the fragment itself, so a new one is added
        // only on first creation. With no name given, the screen stays empty.
        if (savedInstanceState == null && fragmentName != null) {
            Fragment fragment = Fragment.instantiate(this, fragmentName, getIntent().getBundleExtra(ARGUMENTS));
            // The class name also serves as the fragment's tag, so findFragmentByTag can find it
            // by that name.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, fragmentName).commit();
        }
    }
}
