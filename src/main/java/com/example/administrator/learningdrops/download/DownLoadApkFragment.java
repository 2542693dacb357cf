/*
 * Shows a non-cancellable dialog that downloads an APK as soon as its activity is created, then
 * offers to install it. FileDownloader callbacks store the byte counts, set the static
 * downloadState and post codes 1201–1205 (start, progress, done, error, cancelled) to a
 * WeakHandler. The handler redraws the views for each code. While in 1202 it reposts itself every
 * second to refresh progress, speed and elapsed time. The button's tag always holds the last
 * handled code, so one click handler can cancel, install or retry. show must set URL, name and
 * path before onActivityCreated; they survive recreation in the saved-state bundle.
 */
package com.example.administrator.learningdrops.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.base.BaseDialogFragment;
import com.example.administrator.learningdrops.dialog.ApkInstallInfoDialog;
import com.example.administrator.shawbeframe.utils.CallUtil;
import com.example.administrator.shawbeframe.utils.DateUtils;
import com.example.administrator.shawbeframe.utils.ScreenUtil;
import com.example.administrator.shawbevolley.download.FileDownloader;
import com.youth.banner.WeakHandler;

import java.text.DecimalFormat;

public class DownLoadApkFragment extends BaseDialogFragment implements View.OnClickListener {

    Unbinder unbinder;
    @BindView(R.id.txv_title)
    TextView txvTitle;
    @BindView(R.id.imv_large_icon)
    ImageView imvLargeIcon;
    @BindView(R.id.press_bar_download_press)
    ProgressBar pressBarDownloadPress;
    @BindView(R.id.txv_apk_size)
    TextView txvApkSize;
    @BindView(R.id.txv_speed)
    TextView txvSpeed;
    @BindView(R.id.txv_when)
    TextView txvWhen;
    @BindView(R.id.rel_download)
    RelativeLayout relDownload;
    @BindView(R.id.txv_content)
    TextView txvContent;
    @BindView(R.id.btn_give_up)
    Button btnGiveUp;
    /**
     * Every case sets the panel visibility and the button tag itself, so the screen matches the
     * new code whatever state came before.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1201://准备下载，更新按钮状态
                    // Counters are zeroed on each start so the first tick measures speed and time
                    // from zero, also after a retry.
                    lastBytes = 0;
                    elapsedTime = 0;
                    txvContent.setVisibility(View.GONE);
                    relDownload.setVisibility(View.VISIBLE);
                    btnGiveUp.setTag(1201);
                    btnGiveUp.setText("放弃更新");
                    break;
                case 1202://正在下载
                    txvContent.setVisibility(View.GONE);
                    relDownload.setVisibility(View.VISIBLE);
                    btnGiveUp.setTag(1202);
                    btnGiveUp.setText("放弃更新");
                    // The float cast avoids integer division, which would give 0 until the end;
                    // e.g. 3145728 of 12582912 bytes gives 0.25 * 100 = 25.
                    int progress = (int) (downloadedBytes / (float) totalBytes * 100);
                    txvApkSize.setText("安装包大小: " + formatSize(totalBytes));
                    pressBarDownloadPress.setProgress(progress);
                    // Ticks are one second apart, so the bytes gained since the last tick read as
                    // bytes per second, e.g. 524288 shows as "512.00KB".
                    long speed = downloadedBytes - lastBytes;
                    txvSpeed.setText("下载速度: " + formatSize(speed));
                    lastBytes = downloadedBytes;
                    // Elapsed time grows by a fixed 1000 ms per tick rather than by a clock
                    // reading, so it counts ticks.
                    elapsedTime += 1000;
                    txvWhen.setText(DateUtils.formatDuration(elapsedTime));
                    // This self-posting loop stops only when removeCallbacksAndMessages(null) runs
                    // in onStart, onError, onComplete, the cancel click or onDestroyView.
                    handler.sendEmptyMessageDelayed(1202, 1000);
                    break;
                case 1203://下载完成
                    pressBarDownloadPress.setProgress(100);
                    btnGiveUp.setTag(1203);
                    txvContent.setVisibility(View.VISIBLE);
                    relDownload.setVisibility(View.VISIBLE);
                    txvContent.setText("下载完成,立即安装?");
                    btnGiveUp.setText("立即安装");
                    // From Android O the app needs the unknown-sources install permission; without
                    // it the info dialog is shown instead. Install is tried once here
                    // automatically and again on each click while the tag is 1203.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断是否8.0新特性
                        if (getContext().getPackageManager().canRequestPackageInstalls()) {//安装应用
                            CallUtil.installApk(getContext(), apkName, savePath);
                        } else {//请求安装未知应用来源的权限
                            ApkInstallInfoDialog.show(getContext(), getFragmentManager(), isResumed());
                        }
                    } else {//直接安装
                        CallUtil.installApk(getContext(), apkName, savePath);
                    }
                    break;
                case 1204://下载异常
                    btnGiveUp.setTag(1204);
                    txvContent.setVisibility(View.VISIBLE);
                    relDownload.setVisibility(View.GONE);
                    // msg.obj is the errorMsg string that onError put into the message.
                    txvContent.setText("下载出错啦！" + msg.obj);
                    btnGiveUp.setText("重新下载");
                    break;
                // Only the button changes; the progress panel keeps its last drawn values.
                case 1205://取消下载

                    btnGiveUp.setTag(1205);
                    btnGiveUp.setText("重新下载");
                    break;
            }
            return false;
        }
    });


    /**
     * Reuses a fragment already registered under the class-name tag, so showing again does not
     * stack a second dialog; a new one is built through Fragment.instantiate, untitled and not
     * cancelable.
     */
    public static DownLoadApkFragment getInstance(Context context, FragmentManager fragmentManager) {
        DownLoadApkFragment fragment;
        String fragmentTag = DownLoadApkFragment.class.getName();
        Fragment mFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (mFragment == null) {
            fragment = (DownLoadApkFragment) Fragment.instantiate(context, fragmentTag);
            fragment.setStyle(STYLE_NO_TITLE, 0);
            fragment.setCancelable(false);
        } else {
            fragment = (DownLoadApkFragment) mFragment;
        }
        return fragment;
    }

    /**
     * @param count B
     * @return 返回的文件大小
     */
    private String formatSize(long count) {
        // Picks the unit by powers of 1024 and always prints two decimals, e.g. 1536 gives 1.5 and
        // "1.50KB"; the "#" pattern drops a leading zero, so 512 bytes print as "512.00B" but 0.5
        // KB would be ".50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        // Without this early return, zero would format as ".00B".
        if (count == 0) return fileSizeString;
        if (count < 1024) {
            fileSizeString = df.format((double) count) + "B";
        } else if (count < 1024 * 1024) {
            fileSizeString = df.format((double) count / 1024) + "KB";
        } else if (count < 1024 * 1024 * 1024) {
            fileSizeString = df.format((double) count / (1024 * 1024)) + "MB";
        } else {
            fileSizeString = df.format((double) count / (1024 * 1024 * 1024)) + "GB";
        }
        return fileSizeString;
    }

    /**
     * The fields are set before showDialog so they are in place when onActivityCreated builds the
     * downloader; on a reused fragment they are overwritten.
     */
    public static void show(Context context, FragmentManager fragmentManager, boolean isActiveVisibility, String apkName, String savePath, String downUrl) {
        DownLoadApkFragment fragment = getInstance(context, fragmentManager);
        fragment.setDownUrl(downUrl);
        fragment.setApkName(apkName);
        fragment.setSavePath(savePath);
        fragment.showDialog(fragmentManager, DownLoadApkFragment.class.getName(), isActiveVisibility);
    }

    private String apkName, savePath, downUrl;
    private long totalBytes; //总大小
    private long downloadedBytes;//当前位置
    private long lastBytes;//上次下载位置
    private long elapsedTime;//已下载时长(毫秒)
    /**
     * Static, so it is shared by every instance and readable from outside. onProgress reads it to
     * spot the first progress after a start.
     */
    public static int downloadState = -1;
    private FileDownloader downloader;

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    /**
     * Views are already bound by onCreateView at this point. A new downloader is built and started
     * every time this runs, so a recreated dialog starts the download again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        txvTitle.setText("学宴apk更新下载");
        // A fragment recreated by the system never had its setters called, so the three values
        // come back from the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {//重建后恢复下载信息
            apkName = savedInstanceState.getString("apkName");
            savePath = savedInstanceState.getString("savePath");
            downUrl = savedInstanceState.getString("downUrl");
        }
        //初始化下载器
        downloader = new FileDownloader(downUrl, apkName, savePath) {
            @Override
            public void onStart() {
                // Drops any tick left from an earlier run before announcing the new start.
                handler.removeCallbacksAndMessages(null);
                downloadState = 1201;
                handler.sendEmptyMessage(1201);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                downloadState = 1204;
                handler.removeCallbacksAndMessages(null);
                Message msg = Message.obtain();
                msg.what = 1204;
                msg.obj = errorMsg;
                handler.sendMessage(msg);
            }

            @Override
            public void onProgress(long downloadedBytes, long totalBytes) {
                DownLoadApkFragment.this.downloadedBytes = downloadedBytes;
                DownLoadApkFragment.this.totalBytes = totalBytes;
                if (downloadState == 1201) {//开始下载开始更新进度
                    downloadState = 1202;
                    handler.sendEmptyMessage(1202);
                }
            }

            @Override
            public void onComplete(String fileName, String fileSavePath) {
                downloadState = 1203;
                // Pending progress ticks are removed so no 1202 redraw lands after the completion
                // view.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(1203);
            }
        };
        //开始下载
        downloader.start();
    }

    @Override
    @OnClick({R.id.btn_give_up})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_give_up://放弃更新
                Object tag = v.getTag();
                if (tag != null) {
                    switch ((int) tag) {
                        case 1201:
                        case 1202:
                            if (downloader != null) {
                                // Ticks are cleared and the tag set to 1205 at once, so a second
                                // click restarts the download instead of cancelling again.
                                handler.removeCallbacksAndMessages(null);
                                v.setTag(1205);
                                handler.sendEmptyMessage(1205);
                                //取消下载
                                downloader.cancel(true);
                            }
                            break;
                        case 1203:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断是否8.0新特性
                                if (getContext().getPackageManager().canRequestPackageInstalls()) {//安装应用
                                    CallUtil.installApk(getContext(), apkName, savePath);
                                } else {//请求安装未知应用来源的权限
                                    ApkInstallInfoDialog.show(getContext(), getFragmentManager(), isResumed());
                                }
                            } else {//直接安装
                                CallUtil.installApk(getContext(), apkName, savePath);
                            }
                            break;
                        // Retry reuses the same FileDownloader; its onStart posts 1201, which
                        // resets the counters and the view.
                        case 1204:
                        case 1205:
                            if (downloader != null) {
                                //重新下载
                                downloader.start();
                            }
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_down_load_apk, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onActivityCreated.
        outState.putString("apkName", apkName);
        outState.putString("savePath", savePath);
        outState.putString("downUrl", downUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //视图已销毁：停止下载，重建后重新下载
        if (downloader != null) {
            // Without this cancel, callbacks would keep posting messages that touch views about to
            // be unbound.
            downloader.cancel(true);
        }
        // Queued messages are cleared before unbind so none of them runs against released views.
        handler.removeCallbacksAndMessages(null);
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
        // Replaces the default dialog window background with a transparent one, so only the
        // inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
