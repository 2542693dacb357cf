/*
 * Download-state intents become hint dialogs, as in BaseActivity, but the answers are handled
 * differently. Confirming 1203 installs the parsed APK with no Android version or permission
 * check. Every confirm and cancel ends by dismissing the hint dialog. Successful responses are
 * ignored by default. MobclickAgent records only session pause and resume, with no page names, and
 * no progress dialog helpers are defined.
 */
package com.example.administrator.learningdrops.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.example.administrator.learningdrops.bd_update.BdAPkDownloadFailDialog;
import com.example.administrator.learningdrops.bd_update.BdAPkInstallDialog;
import com.example.administrator.learningdrops.dialog.HintDialogFragment;
import com.example.administrator.learningdrops.download.ApkDownloadInfo;
import com.example.administrator.learningdrops.download.DownloadFileServices;
import com.example.administrator.shawbeframe.act.ModuleFragmentActivity;
import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.core.LogManager;
import com.example.administrator.shawbeframe.utils.CallUtil;
import com.example.administrator.shawbeframe.utils.PhoneUtil;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.example.administrator.shawbevolley.listener.RequestListener;
import com.example.administrator.shawbevolley.utils.VolleyErrorHelper;

import org.json.JSONObject;

public class BaseFragmentActivity extends ModuleFragmentActivity implements RequestListener {


    /**
     * Looks up the hint dialog through the support fragment manager that handleIntent uses to show
     * it.
     */
    private void dismissHintDialog() {

        HintDialogFragment.getInstance(this, getSupportFragmentManager())
                .dismissDialog(isActivityResumed());
    }

    /**
     * Listener passed to both hint dialogs below; requestCode is the download state (1203 or 1204)
     * that opened the dialog.
     */
    private HintDialogFragment.HintResultListener hintCallback = new HintDialogFragment.HintResultListener() {

        @Override
        public void onConfirm(int requestCode, String extra) {

            switch (requestCode) {
                case 1203://下载成功回调,执行安装操作

                    // extra is the "filePath" text from the 1203 intent, parsed for the APK name
                    // and save path.
                    ApkDownloadInfo apkInfo = JsonParser.getInstance().fromJson(extra, ApkDownloadInfo.class);

                    // Installs right away on every Android version, unlike BaseActivity, which
                    // first checks canRequestPackageInstalls on Android 8.0+.
                    CallUtil.installApk(getApplicationContext(), apkInfo.getApkName(), apkInfo.getSavePath());

                    break;
                case 1204://下载失败回调,根据业务逻辑,处理

                    // Replies with 1201 under the "download_start" key, using the
                    // DownloadFileServices class name as action, through the in-process
                    // LocalBroadcastManager.
                    Intent intent = new Intent();
                    intent.putExtra("download_start", 1201);
                    intent.setAction(DownloadFileServices.class.getName());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    //开始下载后,提示下载中
                    break;
            }

            // Runs after either branch and for any other code, so every confirm closes the hint
            // dialog.
            dismissHintDialog();//提示处理中
        }

        @Override
        public void onCancel(int requestCode, String extra) {

            // Only 1204 sends a reply (1205); other codes fall through to the dismiss below.
            switch (requestCode) {
                case 1204:

                    Intent intent = new Intent();
                    intent.putExtra("download_start", 1205);
                    intent.setAction(DownloadFileServices.class.getName());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    break;
            }

            dismissHintDialog();//提示处理中
        }
    };

    @Override
    protected void handleIntent(Context context, Intent intent) {
        // The parent's intent handling runs first; a null intent then does nothing further.
        super.handleIntent(context, intent);
        if (intent != null) {

            // -1 marks a missing extra; values other than 1203 and 1204 match no case.
            int apkDownloadState = intent.getIntExtra("download_start", -1);

            // The bd extra is checked only when "download_start" is absent, so download states
            // take priority.
            if (apkDownloadState != -1) {//判断action与提示弹框,是否需要单独创建一个广播管理类 TODO 根据功能确定使用

                switch (apkDownloadState) {
                    case 1203:

                        // The raw text is kept as the dialog's extra and parsed only if the user
                        // confirms.
                        String apkInfoJson = intent.getStringExtra("filePath");

                        HintDialogFragment.show(this, getSupportFragmentManager(), isActivityResumed(),
                                "版本更新", "更新包已下载完成,立即更新?", apkDownloadState, apkInfoJson,
                                null, null, hintCallback);
                        break;
                    case 1204:

                        // For 1204, the same "filePath" key carries the error text.
                        String error = intent.getStringExtra("filePath");

                        // A null or empty error gives the generic error text.
                        String msg = PhoneUtil.isEmpty(error) ? "下载出错" : ("下载错误-" + error);

                        // The extra is null here, since the 1204 callbacks do not read it.
                        HintDialogFragment.show(this, getSupportFragmentManager(), isActivityResumed(),
                                "版本更新", msg, apkDownloadState, null, "重试", "放弃", hintCallback);
                        break;
                }

            } else {


                // Second channel with its own key; 6001 and 6002 are the only handled values.
                int bdApkState = intent.getIntExtra("bd_apk_service_type", -1);

                if (bdApkState != -1) {

                    switch (bdApkState) {

                        case 6001://bd自升级,apk下载完毕

                            BdAPkInstallDialog.show(this, getSupportFragmentManager(), isActivityResumed());
                            break;
                        case 6002://bd自升级,apk下载失败

                            String failInfo = intent.getStringExtra("failInfo");

                            // failInfo is passed on even if the extra is missing and therefore
                            // null.
                            BdAPkDownloadFailDialog.show(this, getSupportFragmentManager(), isActivityResumed(), failInfo);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onError(Object tag, VolleyError error) {
        // The error is mapped to a string resource id, then shown and logged under the concrete
        // class name.
        String message = getString(VolleyErrorHelper.getMessageResId(error));
        ToastUtil.show(this, message);

        LogManager.getInstance().log(this.getClass().getName(), message);
    }

    /**
     * Empty by default, so successful responses are dropped unless a subclass overrides this.
     */
    @Override
    public void onSuccess(Object tag, JSONObject jRoot) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only session tracking happens here; unlike BaseActivity, no onPageEnd or onPageStart is
        // recorded.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }
}
