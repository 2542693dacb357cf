/*
 * Shows a non-cancelable update prompt and decides, when the right button is pressed, whether to
 * install an apk already on disk, open BdApkDownloadDialog or start BdApkDownloadService. Callers
 * go through show, which reuses an instance already held under the class-name tag, stores the two
 * update objects and then shows it. onActivityCreated takes the title, text and right-button label
 * from the SDK's install info when present, else from the update info, and records in apkReady
 * whether a matching apk is stored; onClick acts on that state. Both objects are saved as JSON so
 * they survive recreation.
 */
package com.example.administrator.learningdrops.bd_update;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.autoupdatesdk.ApkPath;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.base.BaseDialogFragment;
import com.example.administrator.shawbeframe.utils.AppUtils;
import com.example.administrator.shawbeframe.utils.CallUtil;
import com.example.administrator.shawbeframe.utils.ScreenUtil;
import com.example.administrator.shawbeframe.manager.AppManager;
import com.google.gson.Gson;

import java.io.File;

public class BdSdkPromptDialog extends BaseDialogFragment implements View.OnClickListener {
    @BindView(R.id.txv_title)
    TextView txvTitle;
    @BindView(R.id.txv_text)
    TextView txvText;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;

    /**
     * When non-null, the SDK already holds an installable apk, and this takes precedence over
     * updateInfo in both onActivityCreated and the right button.
     */
    private AppUpdateInfoForInstall baiduUpdateInfo;
    private AppUpdateInfo updateInfo;
    /**
     * Set only in onActivityCreated; true makes the right button install instead of download.
     */
    private boolean apkReady = false;

    public static BdSdkPromptDialog getOrCreate(Context context, FragmentManager manager) {
        String tag = BdSdkPromptDialog.class.getName();
        // Looking up by tag means a repeated show call updates the dialog already in the manager
        // instead of adding a second one; style and cancelability are applied only to a new
        // instance.
        BdSdkPromptDialog dialogFragment = (BdSdkPromptDialog) manager.findFragmentByTag(tag);
        if (dialogFragment == null) {
            // instantiate builds the fragment through its public no-argument constructor.
            dialogFragment = (BdSdkPromptDialog) BdSdkPromptDialog.instantiate(context, tag);
            dialogFragment.setStyle(STYLE_NO_TITLE, 0);
            // Back presses and outside touches do not close it, so only the buttons can.
            dialogFragment.setCancelable(false);
        }
        return dialogFragment;
    }

    /**
     * Shows the apk the SDK already holds when baiduUpdateInfo is set, else the update info.
     */
    public static void show(Context context, FragmentManager manager, boolean resumed,
                            AppUpdateInfoForInstall baiduUpdateInfo, AppUpdateInfo updateInfo) {
        BdSdkPromptDialog dialogFragment = getOrCreate(context, manager);
        // At least one of the two must be non-null, because onActivityCreated reads updateInfo
        // whenever baiduUpdateInfo is null; both are set before showDialog so that callback sees
        // them.
        dialogFragment.setBaiduUpdateInfo(baiduUpdateInfo);
        dialogFragment.setUpdateInfo(updateInfo);
        dialogFragment.showDialog(manager, BdSdkPromptDialog.class.getName(), resumed);
    }

    public void setBaiduUpdateInfo(AppUpdateInfoForInstall baiduUpdateInfo) {
        this.baiduUpdateInfo = baiduUpdateInfo;
    }

    public void setUpdateInfo(AppUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the saved JSON replaces whatever the setters stored; a field that was
        // null is saved as "null" and restored as null.
        if (savedInstanceState != null) {
            // 重建后恢复更新信息
            baiduUpdateInfo = new Gson().fromJson(savedInstanceState.getString("baiduUpdateInfo"), AppUpdateInfoForInstall.class);
            updateInfo = new Gson().fromJson(savedInstanceState.getString("updateInfo"), AppUpdateInfo.class);
        }
        String title;
        String content;
        String rightString;
        if (baiduUpdateInfo != null) {
            // 百度的sdk更新信息不为null，则显示信息为百度的更新信息
            title = getString(R.string.find_new_version, baiduUpdateInfo.getAppVersionName());
            content = getString(R.string.update_content, baiduUpdateInfo.getAppChangeLog());
            // The SDK's apk counts as ready without any check of the file.
            apkReady = true;
            rightString = "立即安装";
        } else {
            title = getString(R.string.find_new_version, updateInfo.getAppVersionName());
            content = getString(R.string.update_content, updateInfo.getAppChangeLog());
            // The stored apk's location comes from the SDK's ApkPath helper.
            String path = ApkPath.of(getContext());
            File file = new File(path);
            // A stored apk counts as ready only when its version code equals
            // updateInfo.getAppVersionCode(). Any other stored file leads to a fresh download.
            if (file.exists() && (updateInfo.getAppVersionCode() == AppUtils.getApkVersionCode(getContext(), file))) {
                apkReady = true;
                rightString = "立即安装";
            } else {
                apkReady = false;
                rightString = "立即下载";
            }
        }
        // The change log's <br> tags become line breaks, e.g. "a<br>b" shows as two lines.
        content = content.replace("<br>", "\n");
        txvText.setText(content);
        btnRight.setText(rightString);
        txvTitle.setText(title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("baiduUpdateInfo", new Gson().toJson(baiduUpdateInfo));
        outState.putString("updateInfo", new Gson().toJson(updateInfo));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bd_sdk_prompt_dialog, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    @OnClick({R.id.btn_left, R.id.btn_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                // 点击左边的按钮。----------》
                if (updateInfo != null) {
                    // 强制更新时退出应用
                    if (updateInfo.getForceUpdate() == 1) {
                        AppManager.getInstance().exitApp();
                    } else {
                        this.dismissDialog(isResumed());
                    }
                } else {
                    this.dismissDialog(isResumed());
                }
                break;
            case R.id.btn_right:
                // 点击右边的按钮。----------》
                if (baiduUpdateInfo != null) {
                    CallUtil.installApk(getContext(), baiduUpdateInfo.getInstallPath());
                } else {
                    // When updateInfo.getForceUpdate() is 1, the download runs in BdApkDownloadDialog
                    // rather than the service, and this dialog is not dismissed.
                    if (updateInfo.getForceUpdate() == 1) {
                        BdApkDownloadDialog.show(getContext(), getFragmentManager(), isResumed(), updateInfo);
                    } else {
                        // 如果是存在的，则打开安装界面
                        if (apkReady) {
                            // Installs from the same ApkPath location whose version code was
                            // checked in onActivityCreated.
                            CallUtil.installApk(getContext(), ApkPath.of(getContext()));
                        } else {
                            // 8.0或以上使用前台服务下载
                            Intent intent = new Intent();
                            intent.setClass(getContext(), BdApkDownloadService.class);
                            intent.putExtra("updateInfo", new Gson().toJson(updateInfo));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // On O and later the service is started in the foreground, which
                                // obliges it to call startForeground, as BdApkDownloadService does
                                // in onCreate.
                                getActivity().startForegroundService(intent);
                            } else {
                                getContext().startService(intent);
                            }
                            // Only this background-download path dismisses the dialog; the install
                            // paths leave it open.
                            this.dismissDialog(isResumed());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window spans the screen width minus dimen_48dp, e.g. 1080px minus 144px gives 936px,
        // and is centred.
        lp.width = ScreenUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.dimen_48dp);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);
        // A transparent window background lets the layout's own background show.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Set in onCreateView, before the view is returned, so bound fields are ready by
     * onActivityCreated; onDestroyView uses it to clear them.
     */
    Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Needed by Fragment.instantiate and by the framework when it recreates the dialog.
     */
    public BdSdkPromptDialog() {
    }
}
