/*
 * Volley results are handled here by toasting errors, logging responses and passing non-null JSON
 * text to the overridable onMessage hook. Progress dialogs go through the fragment manager that
 * hosts this fragment, keyed by the concrete class name. Each subclass is timed as its own page by
 * MobclickAgent.
 */
package com.example.administrator.learningdrops.base;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.example.administrator.learningdrops.dialog.ProgressBarDialogFragment;
import com.example.administrator.shawbeframe.core.LogManager;
import com.example.administrator.shawbeframe.frg.ModuleFragment;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.example.administrator.shawbevolley.listener.RequestListener;
import com.example.administrator.shawbevolley.utils.VolleyErrorHelper;

import org.json.JSONObject;

public class BaseFragment extends ModuleFragment implements RequestListener {

    @Override
    public void onError(Object tag, VolleyError error) {

        // getString and getContext need an attached fragment; called while detached, getString
        // throws IllegalStateException.
        String message = getString(VolleyErrorHelper.getMessageResId(error));
        ToastUtil.show(getContext(), message);

        LogManager.getInstance().log(this.getClass().getName(), message);
    }


    @Override
    public void onSuccess(Object tag, JSONObject jRoot) {
        // A null response logs a placeholder string and skips onMessage.
        LogManager.getInstance().log(this.getClass().getName(), jRoot == null ? "json空值" : jRoot.toString());

        if (jRoot != null) onMessage(tag, jRoot.toString());
    }

    /**
     * Empty hook; subclasses override it to consume the response text.
     */
    public void onMessage(Object tag, String message) {


    }

    public void showProgressWithMessage(String msg) {

        // Keyed by the concrete class name. show and dismiss must use the same key, or the
        // dialog is never dismissed.
        ProgressBarDialogFragment.show(getContext(), getFragmentManager(),
                getClass().getName(), isResumed(), msg, false);
    }

    public void showProgress() {

        // A null message is passed straight through to the progress dialog helper.
        showProgressWithMessage(null);
    }

    public void dismissProgress() {

        // Uses the same manager and key as showProgressWithMessage; isResumed tells the helper
        // whether the fragment is resumed.
        ProgressBarDialogFragment.dismiss(getFragmentManager(), getClass().getName(), isResumed());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(this.getClass().getName());
    }
}
