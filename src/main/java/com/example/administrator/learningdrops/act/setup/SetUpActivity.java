/*
 * Runs the settings screen: it shows the app version and current cache size, clears the cache,
 * opens the personal-data screen and signs out. Clearing runs on an AsyncTask: onPreExecute shows
 * progress, the worker thread empties the cache, and back on the main thread the size label is
 * refreshed and progress closed. The activity keeps only the latest task so onDestroy can cancel
 * it.
 */
package com.example.administrator.learningdrops.act.setup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.act.login.LoginActivity;
import com.example.administrator.learningdrops.act.login.frg.LoginFragment;
import com.example.administrator.learningdrops.base.BaseActivity;
import com.example.administrator.learningdrops.cache.CacheManager;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.learningdrops.ui.SnackbarUtil;
import com.example.administrator.shawbeframe.utils.AppUtils;
import com.example.administrator.shawbeframe.utils.StatusBarUtil;

import java.lang.ref.WeakReference;

public class SetUpActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.imv_inc_head_left)
    ImageView imvIncHeadLeft;
    @BindView(R.id.txv_inc_head_center_title)
    TextView txvIncHeadCenterTitle;
    @BindView(R.id.txv_right)
    TextView txvRight;
    @BindView(R.id.imv_inc_head_right)
    ImageView imvIncHeadRight;
    @BindView(R.id.rel_inc_head_content)
    RelativeLayout relIncHeadContent;
    @BindView(R.id.txv_current_version)
    TextView txvCurrentVersion;
    @BindView(R.id.txv_current_version_name)
    TextView txvCurrentVersionName;
    @BindView(R.id.rel_clear_cache)
    RelativeLayout relClearCache;
    @BindView(R.id.txv_clear_cache)
    TextView txvClearCache;
    @BindView(R.id.txv_clear_cache_num)
    TextView txvClearCacheNum;
    @BindView(R.id.txv_personal_data)
    TextView txvPersonalData;
    @BindView(R.id.btn_sign_out)
    Button btnSignOut;
    /**
     * Holds the newest clear task; each tap replaces it.
     */
    private ClearCacheTask clearCacheTask;

    @OnClick({R.id.imv_inc_head_left, R.id.rel_clear_cache, R.id.txv_personal_data, R.id.btn_sign_out})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_inc_head_left:
                onBackPressed();
                break;
            case R.id.rel_clear_cache:
                // A new task is created on each tap. A running earlier one is cancelled first, so
                // only the latest is left for cancelling in onDestroy.
                if (clearCacheTask != null) {
                    clearCacheTask.cancelTask();
                }
                clearCacheTask = new ClearCacheTask(this);
                clearCacheTask.execute();
                break;
            case R.id.txv_personal_data:
                openActivity(PersonDataActivity.class, null);
                break;
            case R.id.btn_sign_out:
                // The session is cleared before the login screen opens; "isOut" set to true is
                // passed to LoginFragment in the bundle.
                UserSession.clear(this);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isOut", true);
                openFragmentActivity(LoginActivity.class, LoginFragment.class.getName(), bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_set_up);
        ButterKnife.bind(this);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.fitTitleBar(this, relIncHeadContent);
        imvIncHeadRight.setVisibility(View.GONE);
        txvIncHeadCenterTitle.setText(R.string.set_up_center);
        // The version name is shown with a "v" prefix, e.g. 1.2 becomes "v1.2".
        txvCurrentVersionName.setText("v" + AppUtils.getVersionName(this));
        try {
            // If reading the cache size throws, the stack trace is printed and the label keeps its
            // layout text.
            txvClearCacheNum.setText(CacheManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clearCacheTask != null) {
            clearCacheTask.cancelTask();
            clearCacheTask = null;
        }
    }

    /**
     * Because this is an inner class, it reaches the activity's label and progress methods
     * directly; only the Context given to CacheManager goes through the weak reference.
     */
    private class ClearCacheTask extends AsyncTask<Integer, Integer, Boolean> {
        private WeakReference<Context> contextRef;

        public ClearCacheTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        protected Boolean clearInBackground(Integer... integers) {
            Context context = contextRef.get();
            boolean isCleared = CacheManager.clearAllCache(context);
            // A run cancelled during clearing returns null. AsyncTask also skips onPostExecute
            // after cancel, so the snackbar and refreshed size only follow an uncancelled run.
            return isCancelled() ? null : isCleared;
        }

        public void cancelTask() {
            // Only a running task is cancelled; cancel(true) also interrupts its worker thread.
            // Pending or finished tasks are left alone.
            if (getStatus() == Status.RUNNING) {
                cancel(true);
            }
        }

        protected void onCacheCleared(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Any non-null result, true or false, leads to the snackbar, a new size reading and
            // closing the progress dialog.
            if (aBoolean != null) {
                Context context = contextRef.get();
                SnackbarUtil.shortSnackbar(txvClearCacheNum, "清理完成").defaultStyle().show();
                try {
                    txvClearCacheNum.setText(CacheManager.getTotalCacheSize(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissProgress();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Runs on a worker thread; execute() is called without arguments, so params is empty.
            return clearInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so progress shows for the whole
            // clear.
            showProgress();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Called on the main thread with the value doInBackground returned.
            onCacheCleared(aBoolean);
        }
    }
}
