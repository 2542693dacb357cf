/*
 * Non-cancelable dialog that downloads an update through BDAutoUpdateSDK and shows its progress.
 * show stores the AppUpdateInfo, and the download starts in onActivityCreated with
 * downloadCallback, whose methods rewrite the bound views. onStart switches to the progress panel
 * and locks the button, onPercent updates the bar and size texts through formatSize,
 * onDownloadComplete records the path and starts installing, and onFail shows an error text and
 * offers a retry. installReady and apkPath, set by those callbacks, decide what the single button
 * does.
 */
package com.example.administrator.learningdrops.bd_update;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.base.BaseDialogFragment;
import com.example.administrator.shawbeframe.utils.CallUtil;
import com.example.administrator.shawbeframe.utils.PhoneUtil;
import com.example.administrator.shawbeframe.utils.ScreenUtil;

import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;

import javax.net.ssl.SSLException;

/**
 * Download progress dialog. The single button either retries the BDAutoUpdateSDK.cpUpdateDownload
 * call or installs the finished apk.
 */
public class BdApkDownloadDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Read by every download call and by onStart for the version name shown in the title.
     */
    private AppUpdateInfo updateInfo;

    public static BdApkDownloadDialog getOrCreate(Context context, FragmentManager manager){
        String tag = BdApkDownloadDialog.class.getName();
        BdApkDownloadDialog dialogFragment = (BdApkDownloadDialog)manager.findFragmentByTag(tag);
        if (dialogFragment == null){
            dialogFragment = (BdApkDownloadDialog) BdApkDownloadDialog.instantiate(context, tag);
            dialogFragment.setStyle(STYLE_NO_TITLE, 0);
            dialogFragment.setCancelable(false);
        }
        return dialogFragment;
    }

    public static void show(Context context, FragmentManager manager, boolean resumed, AppUpdateInfo updateInfo){
        BdApkDownloadDialog dialogFragment = getOrCreate(context, manager);
        // updateInfo must be set before showing, because onActivityCreated passes it to
        // BDAutoUpdateSDK.cpUpdateDownload straight away.
        dialogFragment.setUpdateInfo(updateInfo);
        dialogFragment.showDialog(manager, BdApkDownloadDialog.class.getName(), resumed);
    }

    @BindView(R.id.txv_title)
    TextView txvTitle;
    @BindView(R.id.txv_content)
    TextView txvContent;
    @BindView(R.id.imv_large_icon)
    ImageView imvLargeIcon;
    @BindView(R.id.rel_download)
    RelativeLayout relDownload;
    @BindView(R.id.press_bar_download_press)
    ProgressBar pressBarDownloadPress;
    @BindView(R.id.txv_apk_size)
    TextView txvApkSize;
    @BindView(R.id.txv_when)
    TextView txvWhen;
    @BindView(R.id.txv_speed)
    TextView txvSpeed;
    @BindView(R.id.btn_give_up)
    Button btnGiveUp;

    Unbinder unbinder;
    /**
     * Filled by onDownloadComplete; installReady is true only from a completed download until the
     * next onFail, and the click handler installs from apkPath only while it is true.
     */
    private String apkPath;
    private boolean installReady = false;

    public void setUpdateInfo(AppUpdateInfo updateInfo){
        this.updateInfo = updateInfo;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here because this runs after onCreateView has bound the views that the callbacks
        // write to; each run of onActivityCreated starts another download.
        BDAutoUpdateSDK.cpUpdateDownload(getContext(), updateInfo, downloadCallback);
    }

    @OnClick({R.id.btn_give_up})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_give_up:
                // One button, two roles: after a completed download it installs, otherwise, after
                // a failure, it downloads again.
                if (installReady){
                    CallUtil.installApk(getContext(), apkPath);
                }else {
                    BDAutoUpdateSDK.cpUpdateDownload(getContext(), updateInfo, downloadCallback);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bd_apk_download_dialog, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.dimen_48dp);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The callbacks call getString and write to the bound views directly, so they rely on the
     * dialog's view still being bound whenever the SDK invokes them.
     */
    private CPUpdateDownloadCallback downloadCallback = new CPUpdateDownloadCallback() {
        @Override
        public void onStart() {
            txvTitle.setText(getString(R.string.download_for, updateInfo.getAppVersionName()));
            // Everything is reset to zero so that a retry after a failure starts from an empty
            // bar.
            pressBarDownloadPress.setProgress(0);
            txvApkSize.setText(getString(R.string.apk_size, "0B"));
            txvSpeed.setText(getString(R.string.have_download_size, "0B"));
            relDownload.setVisibility(View.VISIBLE);
            txvContent.setVisibility(View.GONE);
            // The button stays disabled while downloading, so the click handler can't start a
            // second download until onFail or onDownloadComplete enables it.
            btnGiveUp.setEnabled(false);
            btnGiveUp.setText("正在下载");
        }

        @Override
        public void onStop() {}

        @Override
        public void onPercent(int progress, long downloadSize, long apkSize) {
            pressBarDownloadPress.setProgress(progress);
            // apkSize is shown as the apk size and downloadSize as the amount downloaded, each
            // passed through formatSize.
            txvApkSize.setText(getString(R.string.apk_size, formatSize(apkSize)));
            txvSpeed.setText(getString(R.string.have_download_size, formatSize(downloadSize)));
        }

        @Override
        public void onDownloadComplete(String s) {
            // installReady is set before the button is enabled, so the first click after this
            // installs rather than downloading again.
            installReady = true;
            apkPath = s;
            btnGiveUp.setText("立即安装");
            btnGiveUp.setEnabled(true);
            // Installation begins at once; the enabled button lets the user start it again from
            // apkPath.
            CallUtil.installApk(getContext(), s);
        }

        @Override
        public void onFail(Throwable throwable, String s) {
            // With no message from the SDK, the text is picked by the throwable's type; any other
            // Exception, any Error and a null throwable all end with the same generic download
            // error text.
            if (PhoneUtil.isEmpty(s)){
                if (throwable instanceof Exception){
                    if (throwable instanceof MalformedURLException){
                        txvContent.setText("请求链接错误");
                    }else if (throwable instanceof SSLException){
                        txvContent.setText("https请求错误,请检查当前网络是否可用网络");
                    }else if (throwable instanceof SocketTimeoutException){
                        txvContent.setText("请求超时,请稍后重试");
                    }else if (throwable instanceof SocketException){
                        txvContent.setText("网络连接异常,请检查网络后重试");
                    }else {
                        txvContent.setText("下载异常");
                    }
                }else if (throwable instanceof Error){
                    txvContent.setText("下载异常");
                }else {
                    txvContent.setText("下载异常");
                }
            }else {
                // A non-empty SDK message is shown as it stands.
                txvContent.setText(s);
            }
            // Back to the text view with a "retry" button. The next click runs
            // BDAutoUpdateSDK.cpUpdateDownload again, because installReady is false.
            installReady = false;
            relDownload.setVisibility(View.GONE);
            txvContent.setVisibility(View.VISIBLE);
            btnGiveUp.setText("重试");
            btnGiveUp.setEnabled(true);
        }
    };

    /**
     * Scales bytes by powers of 1024 and prints two decimals: 500 gives 500.00B, 1536 gives
     * 1.50KB, 5242880 gives 5.00MB and 1610612736 gives 1.50GB.
     */
    private String formatSize(long size){
        String format = "#.00";
        String res = "0B";
        DecimalFormat decimalFormat = new DecimalFormat(format);
        // Zero is special-cased because the #.00 pattern has no required integer digit and would
        // print .00 instead of 0B.
        if (size != 0){
            if (size < 1024){
                res = decimalFormat.format((double)size) + "B";
            }else if (size < (1024*1024)){
                res = decimalFormat.format(size / 1024.0) + "KB";
            }else if (size < (1024*1024*1024)){
                res = decimalFormat.format(size / (1024.0*1024.0)) + "MB";
            }else {
                res = decimalFormat.format(size / (1024.0*1024.0*1024.0)) + "GB";
            }
        }

        return res;
    }
}
