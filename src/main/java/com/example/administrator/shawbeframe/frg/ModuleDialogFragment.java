/*
 * Dialog base that adds guarded show and dismiss calls, a touch-outside setting applied once the
 * dialog exists, and a helper that opens a fragment container activity.
 */
package com.example.administrator.shawbeframe.frg;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.example.administrator.shawbeframe.act.ModuleFragmentActivity;

/**
 * Dialog base. The boolean of showDialog and dismissDialog tells whether the host is resumed:
 * when it is not, the transaction is allowed to lose state instead of throwing.
 */
public class ModuleDialogFragment extends DialogFragment {
    private boolean canceledOnTouchOutside = true;

    public void showDialog(FragmentManager manager, String tag, boolean resumed) {
        // Showing an instance that is already added is ignored, so calling this twice still adds
        // it only once.
        if (isAdded()) return;
        if (resumed) show(manager, tag);
        else manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public void dismissDialog(boolean resumed) {
        // A fragment that was never added, or has already been removed, has no manager, so
        // dismissing it does nothing.
        if (getFragmentManager() == null) return;
        if (resumed) dismiss();
        else dismissAllowingStateLoss();
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is applied here, once the dialog exists. Calling the setter after this point
        // does not reach the current dialog.
        if (getDialog() != null) getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * Opens the named fragment, with these arguments, in a ModuleFragmentActivity.
     */
    public void launchActivity(Class<?> activity, String fragmentName, Bundle arguments) {
        startActivity(ModuleFragmentActivity.buildIntent(getContext(), activity, fragmentName, arguments));
    }
}
