/*
 * Tells the user a new version is available, then starts its installation or download. On creation
 * it checks whether an APK with the expected name exists in the cache directory with a matching
 * version code, and labels the right button install or download. The right button repeats that
 * check, then installs the file. Failing a match, a forced update (enforcement 1) opens
 * DownLoadApkFragment and an optional one starts DownloadFileServices with a JSON ApkDownloadInfo.
 * The left button exits the app for forced updates and otherwise just dismisses. The version info
 * is set by show and kept across recreation as JSON.
 */
package com.example.administrator.learningdrops.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.base.BaseDialogFragment;
import com.example.administrator.learningdrops.dialog.ApkInstallInfoDialog;
import com.example.administrator.learningdrops.entity.NewVersionEntity;
import com.example.administrator.learningdrops.utils.StorageUtils;
import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.manager.AppManager;
import com.example.administrator.shawbeframe.utils.AppUtils;
import com.example.administrator.shawbeframe.utils.CallUtil;
import com.example.administrator.shawbeframe.utils.ScreenUtil;

import java.io.File;

public class UpdatePromptDialog extends BaseDialogFragment implements View.OnClickListener {


    Unbinder unbinder;
    @BindView(R.id.txv_title)
    TextView txvTitle;
    @BindView(R.id.txv_text)
    TextView txvText;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;
    /**
     * Held as Object but cast to NewVersionEntity wherever it is read, so show must pass a
     * NewVersionEntity or null.
     */
    private Object versionInfo;

    /**
     * Same reuse-by-tag pattern as DownLoadApkFragment: an existing instance is returned,
     * otherwise a new one without a title that cannot be cancelled.
     */
    public static UpdatePromptDialog getInstance(Context context, FragmentManager fragmentManager) {
        UpdatePromptDialog promptDialog;
        String fragmentTag = UpdatePromptDialog.class.getName();
        Fragment mFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (mFragment == null) {
            promptDialog = (UpdatePromptDialog) Fragment.instantiate(context, fragmentTag);
            promptDialog.setStyle(STYLE_NO_TITLE, 0);
            promptDialog.setCancelable(false);
        } else {
            promptDialog = (UpdatePromptDialog) mFragment;
        }
        return promptDialog;
    }

    public static void show(Context context, FragmentManager fragmentManager, boolean isActiveVisibility, Object versionInfo) {
        UpdatePromptDialog fragment = getInstance(context, fragmentManager);
        fragment.setVersionInfo(versionInfo);
        fragment.showDialog(fragmentManager, UpdatePromptDialog.class.getName(), isActiveVisibility);
    }

    public void setVersionInfo(Object versionInfo) {
        this.versionInfo = versionInfo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {//重建后恢复版本信息
            // A recreated fragment gets the entity back by parsing the JSON written in
            // onSaveInstanceState.
            this.versionInfo = JsonParser.getInstance().fromJson(savedInstanceState.getString("versionInfo"), NewVersionEntity.class);
        }
        NewVersionEntity versionInfo = (NewVersionEntity) this.versionInfo;
        if (versionInfo != null) {
            txvTitle.setText(getString(R.string.find_new_version, versionInfo.getVersionName()));
            txvText.setText(getString(R.string.update_content, versionInfo.getVersionDesc()));
            String savePath = StorageUtils.getCacheDirPath(getContext(), 0);//项目缓存目录
            String fileApkName = versionInfo.getApkName();
            // The expected file is cacheDir/apkName; onClick rebuilds the same path and checks it
            // again at click time rather than trusting this label.
            File file = new File(savePath, fileApkName);
            boolean hasApk = file.exists();
            if (hasApk) {//存在
                int versionNum = AppUtils.getApkVersionCode(getContext(), file);//检查版本号
                // E.g. an entity versionNum of 12 and a file code of 12 gives "install now"; a
                // file code of 11 gives "download now".
                if (versionInfo.getVersionNum() == versionNum) {
                    btnRight.setText(R.string.install_now);
                } else {
                    btnRight.setText(R.string.download_now);
                }
            } else {
                btnRight.setText(R.string.download_now);
            }
        }
    }

    @OnClick({R.id.btn_left, R.id.btn_right})
    public void onClick(View v) {
        NewVersionEntity versionInfo = (NewVersionEntity) this.versionInfo;
        switch (v.getId()) {
            case R.id.btn_left://退出应用
                if (versionInfo != null) {
                    // A forced update cannot be skipped: declining exits the whole app.
                    // dismissDialog still runs afterwards.
                    if (versionInfo.getEnforcement() == 1) {//强制更新====退出应用;
                        AppManager.getInstance().exitApp();
                    }
                }
                dismissDialog(isResumed());
                break;
            case R.id.btn_right://立即更新
                if (versionInfo != null) {
                    String savePath = StorageUtils.getCacheDirPath(getContext(), 0);//项目缓存目录
                    String fileApkName = versionInfo.getApkName();
                    File file = new File(savePath, fileApkName);
                    boolean hasApk = file.exists();
                    if (hasApk) {//存在
                        int versionNum = AppUtils.getApkVersionCode(getContext(), file);//检查版本号
                        // This case ends with the break below, which skips dismissDialog, so the
                        // prompt stays open while the installer or the permission dialog shows.
                        if (versionInfo.getVersionNum() == versionNum) {//安装
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断是否8.0新特性
                                if (getContext().getPackageManager().canRequestPackageInstalls()) {//安装应用
                                    CallUtil.installApk(getContext(), fileApkName, savePath);
                                } else {//请求安装未知应用来源的权限
                                    ApkInstallInfoDialog.show(getContext(), getFragmentManager(), isResumed());
                                }
                            } else {//直接安装
                                CallUtil.installApk(getContext(), fileApkName, savePath);
                            }
                            break;
                        } else {
                            if (versionInfo.getEnforcement() == 1) {//强制更新==显示dialog
                                // Forced updates download inside the blocking dialog; optional
                                // ones go to the background service. The same two branches repeat
                                // below for a missing file.
                                DownLoadApkFragment.show(getContext(), getFragmentManager(), isResumed(), fileApkName, savePath, versionInfo.getDownUrl());
                            } else {
                                //启动下载服务
                                ApkDownloadInfo apkDownloadInfo = new ApkDownloadInfo(fileApkName, savePath);
                                apkDownloadInfo.setDownUrl(versionInfo.getDownUrl());
                                Intent intent = new Intent();
                                intent.setClass(getContext(), DownloadFileServices.class);
                                // The whole JSON travels under the "filePath" key, the key
                                // onStartCommand reads.
                                intent.putExtra("filePath", JsonParser.getInstance().toJson(apkDownloadInfo));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
                                    // From Android O this start requires the service to enter the
                                    // foreground, which its onCreate does.
                                    getActivity().startForegroundService(intent);
                                } else {
                                    getContext().startService(intent);
                                }
                            }
                        }
                    } else {//弹出Dialog更新
                        if (versionInfo.getEnforcement() == 1) {//强制更新==显示dialog
                            DownLoadApkFragment.show(getContext(), getFragmentManager(), isResumed(), fileApkName, savePath, versionInfo.getDownUrl());
                        } else {
                            //启动下载服务
                            ApkDownloadInfo apkDownloadInfo = new ApkDownloadInfo(fileApkName, savePath);
                            apkDownloadInfo.setDownUrl(versionInfo.getDownUrl());
                            Intent intent = new Intent();
                            intent.setClass(getContext(), DownloadFileServices.class);
                            intent.putExtra("filePath", JsonParser.getInstance().toJson(apkDownloadInfo));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
                                getActivity().startForegroundService(intent);
                            } else {
                                getContext().startService(intent);
                            }
                        }
                    }
                }
                // Reached after any download path, or when the version info is null.
                dismissDialog(isResumed());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_prompt_dialog, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as JSON so the entity can be rebuilt after process or activity recreation.
        outState.putString("versionInfo", JsonParser.getInstance().toJson(versionInfo));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        //宽度为屏幕宽度减去边距
        attributes.width = ScreenUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.dimen_48dp);
        //高度自适应
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        attributes.alpha = 1F;//0.0 到1.0
        attributes.dimAmount = 0.5f;//黑暗度
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
