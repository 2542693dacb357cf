/*
 * Each download-state intent that reaches handleIntent opens a hint dialog whose request code
 * equals the state, so hintCallback can later route the user's answer by that code. Confirming
 * 1203 parses the JSON extra and installs the APK, first checking the per-app install permission
 * on Android 8.0 and later. Answering 1204 sends a local broadcast back to the
 * DownloadFileServices action. Progress dialogs are keyed by the concrete class name, so show and
 * dismiss must run on the same class.
 */
package com.example.administrator.learningdrops.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.example.administrator.learningdrops.bd_update.BdAPkDownloadFailDialog;
import com.example.administrator.learningdrops.bd_update.BdAPkInstallDialog;
import com.example.administrator.learningdrops.dialog.ApkInstallInfoDialog;
import com.example.administrator.learningdrops.dialog.HintDialogFragment;
import com.example.administrator.learningdrops.dialog.ProgressBarDialogFragment;
import com.example.administrator.learningdrops.download.ApkDownloadInfo;
import com.example.administrator.learningdrops.download.DownloadFileServices;
import com.example.administrator.shawbeframe.act.ModuleActivity;
import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.core.LogManager;
import com.example.administrator.shawbeframe.utils.CallUtil;
import com.example.administrator.shawbeframe.utils.PhoneUtil;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.example.administrator.shawbevolley.listener.RequestListener;
import com.example.administrator.shawbevolley.utils.VolleyErrorHelper;

import org.json.JSONObject;

/**
 * Shared activity base. It turns download-state broadcasts into dialogs, reports Volley errors as
 * toasts, and tracks pages through MobclickAgent.
 */
public class BaseActivity extends ModuleActivity implements RequestListener {

    /**
     * Reached only from hintCallback on Android 8.0+ when the app may not yet install packages;
     * the resumed flag is passed on to the dialog helper.
     */
    private void showInstallDialog() {

        ApkInstallInfoDialog.show(BaseActivity.this, getSupportFragmentManager(), isActivityResumed());
    }

    private void dismissHintDialog() {

        // Looks up the hint dialog through the same fragment manager that handleIntent passes to
        // show.
        HintDialogFragment.getInstance(BaseActivity.this, getSupportFragmentManager())
                .dismissDialog(isActivityResumed());
    }

    /**
     * Shared listener passed to every hint dialog below; requestCode is the download state that
     * opened the dialog, and extra is the JSON string for 1203 or null for 1204.
     */
    private HintDialogFragment.HintResultListener hintCallback = new HintDialogFragment.HintResultListener() {
        @Override
        public void onConfirm(int requestCode, String extra) {

            switch (requestCode) {
                case 1203://下载成功回调,执行安装操作

                    // extra is the text handleIntent read from the "filePath" extra; it supplies
                    // the APK name and save path.
                    ApkDownloadInfo apkInfo = JsonParser.getInstance().fromJson(extra, ApkDownloadInfo.class);

                    // From Android 8.0, each app needs its own permission to install packages, and
                    // canRequestPackageInstalls reports whether it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        if (getPackageManager().canRequestPackageInstalls()) {

                            CallUtil.installApk(getApplicationContext(), apkInfo.getApkName(), apkInfo.getSavePath());
                        } else {

                            //显示1.允许此应用安装其它应用2.打开设置
                            showInstallDialog();
                        }
                    } else {

                        // Before Android 8.0 there is no per-app install check, so the APK is
                        // installed directly.
                        CallUtil.installApk(getApplicationContext(), apkInfo.getApkName(), apkInfo.getSavePath());
                    }


                    break;
                case 1204://下载失败回调,根据业务逻辑,处理

                    // Sends 1201 under the same "download_start" key, with the
                    // DownloadFileServices class name as action; LocalBroadcastManager delivers
                    // only to receivers in this process.
                    Intent intent = new Intent();
                    intent.putExtra("download_start", 1201);
                    intent.setAction(DownloadFileServices.class.getName());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    //开始下载后,提示下载中
                    dismissHintDialog();

                    break;
            }
        }

        @Override
        public void onCancel(int requestCode, String extra) {

            // Only 1204 sends a reply (1205); cancelling a 1203 dialog just dismisses it below.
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
        // The parent's handling runs before any dialog here is shown.
        super.handleIntent(context, intent);

        if (intent != null) {

            // -1 means the extra is absent; values other than 1203 and 1204 match no case and are
            // ignored.
            int apkDownloadState = intent.getIntExtra("download_start", -1);

            // The bd extra is read only when "download_start" is missing, so an intent carrying
            // both is handled as a download state.
            if (apkDownloadState != -1) {//判断action与提示弹框,是否需要单独创建一个广播管理类 TODO 根据功能确定使用

                switch (apkDownloadState) {
                    case 1203:

                        // For 1203, the "filePath" extra holds the ApkDownloadInfo JSON that
                        // hintCallback parses on confirm.
                        String apkInfoJson = intent.getStringExtra("filePath");

                        HintDialogFragment.show(this, getSupportFragmentManager(), isActivityResumed(),
                                "版本更新", "更新包已下载完成,立即更新?", apkDownloadState, apkInfoJson,
                                null, null, hintCallback);
                        break;
                    case 1204:

                        // For 1204, the same key holds the error text instead.
                        String error = intent.getStringExtra("filePath");

                        // A null or empty error falls back to the generic error text.
                        String msg = PhoneUtil.isEmpty(error) ? "下载出错" : ("下载错误-" + error);

                        HintDialogFragment.show(this, getSupportFragmentManager(), isActivityResumed(),
                                "版本更新", msg, apkDownloadState, null, "重试", "放弃", hintCallback);
                        break;
                }

            } else {


                int bdApkState = intent.getIntExtra("bd_apk_service_type", -1);

                if (bdApkState != -1) {

                    switch (bdApkState) {

                        case 6001://bd自升级,apk下载完毕

                            BdAPkInstallDialog.show(this, getSupportFragmentManager(), isActivityResumed());
                            break;
                        case 6002://bd自升级,apk下载失败

                            String failInfo = intent.getStringExtra("failInfo");

                            // failInfo is passed through as read and may be null if the extra is
                            // missing.
                            BdAPkDownloadFailDialog.show(this, getSupportFragmentManager(), isActivityResumed(), failInfo);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onError(Object tag, VolleyError error) {
        // VolleyErrorHelper maps the error to a string resource, and the same text is both toasted
        // and logged under the concrete class name.
        String message = getString(VolleyErrorHelper.getMessageResId(error));
        ToastUtil.show(this, message);

        LogManager.getInstance().log(this.getClass().getName(), message);
    }

    @Override
    public void onSuccess(Object tag, JSONObject jRoot) {
        // jRoot is dereferenced, so a null response throws here.
        LogManager.getInstance().log(this.getClass().getName(), jRoot.toString());
    }

    public void showProgressWithMessage(String msg) {

        // The final false argument is passed through unchanged by both show helpers.
        ProgressBarDialogFragment.show(this, getSupportFragmentManager(), getClass().getName(), isActivityResumed(), msg, false);
    }

    public void showProgress() {

        showProgressWithMessage(null);
    }

    public void dismissProgress() {

        ProgressBarDialogFragment.dismiss(getSupportFragmentManager(), getClass().getName(), isActivityResumed());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Page names come from the concrete subclass, so each screen is timed separately; onResume
        // mirrors this order with onPageStart before onResume.
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }
}
