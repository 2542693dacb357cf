/*
 * Subclasses get Volley error toasts, JSON logging, an onMessage hook and per-class page timing,
 * with null context and null response guarded.
 */
package com.example.administrator.learningdrops.base;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.example.administrator.shawbeframe.core.LogManager;
import com.example.administrator.shawbeframe.frg.ModuleDialogFragment;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.example.administrator.shawbevolley.listener.RequestListener;
import com.example.administrator.shawbevolley.utils.VolleyErrorHelper;

import org.json.JSONObject;

/**
 * Dialog base that reports Volley results and times the page through MobclickAgent.
 */
public class BaseDialogFragment extends ModuleDialogFragment implements RequestListener {

    @Override
    public void onError(Object tag, VolleyError error) {

        String message = "";
        // A detached fragment has no context, and Fragment.getString would throw, so only an empty
        // message is logged.
        if (getContext() != null) {
            message = getString(VolleyErrorHelper.getMessageResId(error));
            ToastUtil.show(getContext(), message);
        }
        LogManager.getInstance().log(this.getClass().getName(), message);
    }

    @Override
    public void onSuccess(Object tag, JSONObject jRoot) {
        LogManager.getInstance().log(this.getClass().getName(), jRoot == null ? "json空值" : jRoot.toString());

        // onMessage receives the JSON text only when the response is non-null; the default does
        // nothing.
        if (jRoot != null) onMessage(tag, jRoot.toString());
    }

    public void onMessage(Object tag, String message) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only page timing is recorded here; session onPause/onResume calls are not made.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(this.getClass().getName());
    }
}
