/*
 * A fragment base class that relays local broadcasts to an overridable hook and gives subclasses
 * shortcuts for leaving or replacing the current page. The receiver is registered in onCreate and
 * unregistered in onDestroy, so broadcasts reach the hook only while the fragment exists.
 * openActivity and openFragmentActivity start new screens. startFragment swaps in a fragment by
 * class name and tags it with that name. goBack undoes such a swap, or closes the host when there
 * is nothing left to pop.
 */
package com.example.administrator.shawbeframe.frg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.example.administrator.shawbeframe.act.ModuleFragmentActivity;

/**
 * Fragment base: opens screens, closes its page, and hears the local broadcasts sent to its host
 * activity (action: the host's class name) through onBroadcastReceived.
 */
public class ModuleFragment extends Fragment {
    /**
     * A single instance is kept so that onDestroy unregisters the same object that onCreate
     * registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(context, intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is already set when onCreate runs, so the filter action can be the host's
        // class name. Sending an intent with that action reaches every ModuleFragment in that
        // host.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,
                new IntentFilter(getActivity().getClass().getName()));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    protected void onBroadcastReceived(Context context, Intent intent) {
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    public void openActivity(Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(getContext(), activity);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openFragmentActivity(Class<?> activity, String fragmentName, Bundle arguments) {
        // ModuleFragmentActivity.buildIntent packs the fragment's class name and its arguments
        // into the intent. The tests read them back as FRAGMENT_NAME and ARGUMENTS.
        startActivity(ModuleFragmentActivity.buildIntent(getContext(), activity, fragmentName, arguments));
    }

    /**
     * Shows the named fragment in place of this one, in the same container of the host.
     */
    public void startFragment(String fragmentName, Bundle arguments, boolean addToBackStack, boolean animate) {
        // Fragment.instantiate creates the fragment by its class name and sets the arguments on
        // it.
        Fragment fragment = Fragment.instantiate(getContext(), fragmentName, arguments);
        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (animate) transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // getId is the container this fragment was placed in. Using the class name as the tag lets
        // findFragmentByTag(SomeFragment.class.getName()) find the new fragment.
        transaction.replace(getId(), fragment, fragmentName);
        // Without a back stack entry, goBack finds nothing to pop and finishes the whole host.
        if (addToBackStack) transaction.addToBackStack(fragmentName);
        // commit runs later on the main looper, not here. Committing after the host has saved its
        // state throws IllegalStateException.
        transaction.commit();
    }

    /**
     * Leaves the page: pops this fragment off the back stack, or finishes the host.
     */
    public void goBack() {
        // getFragmentManager is null once the fragment is detached. In that case the activity
        // check decides, and if the activity is also gone, nothing happens.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else if (getActivity() != null) getActivity().finish();
    }
}
