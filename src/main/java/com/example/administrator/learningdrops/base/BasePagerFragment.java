/*
 * Volley handling here differs from BaseFragment: errors are guarded against a null context, and
 * the default onMessage logs the JSON text. Progress dialogs use the hosting fragment manager
 * keyed by class name. No analytics calls are made.
 */
package com.example.administrator.learningdrops.base;

import com.android.volley.VolleyError;
import com.example.administrator.learningdrops.dialog.ProgressBarDialogFragment;
import com.example.administrator.shawbeframe.core.LogManager;
import com.example.administrator.shawbeframe.frg.ModulePagerFragment;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.example.administrator.shawbevolley.listener.RequestListener;
import com.example.administrator.shawbevolley.utils.VolleyErrorHelper;

import org.json.JSONObject;

public class BasePagerFragment extends ModulePagerFragment implements RequestListener {

    @Override
    public void onError(Object tag, VolleyError error) {

        String message = "";
        // While detached there is no context and getString would throw, so an empty message is
        // logged instead.
        if (getContext() != null) {
            message = getString(VolleyErrorHelper.getMessageResId(error));
            ToastUtil.show(getContext(), message);
        }
        LogManager.getInstance().log(this.getClass().getName(), message);
    }

    @Override
    public void onSuccess(Object tag, JSONObject jRoot) {

        // Exactly one log line is written per call: the JSON through onMessage, or the placeholder
        // for null.
        if (jRoot != null) {
            onMessage(tag, jRoot.toString());
        } else {
            LogManager.getInstance().log(this.getClass().getName(), "json空值");
        }
    }

    /**
     * Overriding replaces this logging unless the override calls super.
     */
    public void onMessage(Object tag, String message) {
        LogManager.getInstance().log(this.getClass().getName(), message);
    }

    public void showProgress() {
        showProgressWithMessage(null);
    }

    public void showProgressWithMessage(String msg) {

        // The class-name key must match the one used in dismissProgress, or the dialog is never
        // found to dismiss.
        ProgressBarDialogFragment.show(getContext(), getFragmentManager(),
                getClass().getName(), isResumed(), msg, false);
    }

    public void dismissProgress() {

        ProgressBarDialogFragment.dismiss(getFragmentManager(), getClass().getName(), isResumed());
    }
}
