/*
 * Runs an apk download through the update SDK as a started service and reports the outcome to
 * whichever activity is in front. onStartCommand reads the update info as JSON, keeps it in
 * updateInfoJson and passes it to cpUpdateDownload with updateCallback. The callback drives a
 * ProgressNotifier notification and, on completion or failure, sends a local broadcast (6001 or
 * 6002 plus a message) whose action is the current activity's class name. A local broadcast with
 * this service's class name as action and type 6003 retries with the stored JSON. On Android O and
 * later the service enters the foreground in onCreate, and a stopped download ends the service.
 */
package com.example.administrator.learningdrops.bd_update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.example.administrator.shawbeframe.utils.CallUtil;
import com.example.administrator.shawbeframe.utils.PhoneUtil;
import com.example.administrator.shawbeframe.manager.AppManager;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

public class BdApkDownloadService extends Service {
    private LocalBroadcastManager localBroadcastManager;

    private UpdateRetryReceiver updateReceiver;
    /**
     * Overwritten by every non-null start intent, even one without the extra, and reparsed by the
     * retry receiver, so a retry repeats the latest request.
     */
    private String updateInfoJson;
    private ProgressNotifier progressNotifier;

    private class UpdateRetryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                // -1 stands for an absent extra, and such intents are ignored; of the present
                // values only 6003 is acted on.
                int bdSdkOperateType = intent.getIntExtra("bd_apk_service_type", -1);
                if (bdSdkOperateType != -1) {
                    switch (bdSdkOperateType) {
                        case 6003:
                            // 重新发起下载
                            AppUpdateInfo updateInfo = new Gson().fromJson(updateInfoJson, AppUpdateInfo.class);
                            if (updateInfo != null) {
                                BDAutoUpdateSDK.cpUpdateDownload(context, updateInfo, updateCallback);
                            }
                            break;
                    }
                }
            }
        }
    }

    private void notifyActivity(int bdApkStatus, String errorInfo) {
        // Only the foreground activity known to AppManager is told; when there is none the status
        // is dropped.
        Activity activity = AppManager.getInstance().currentActivity();
        if (activity != null) {
            String activityName = activity.getClass().getName();
            Intent intent = new Intent();
            intent.putExtra("bd_apk_service_type", bdApkStatus);
            intent.putExtra("failInfo", errorInfo);
            // The action equals the activity's class name, so only a receiver registered for that
            // exact name through LocalBroadcastManager gets the status, the same scheme
            // registerReceiver uses for this service.
            intent.setAction(activityName);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding returns no interface.
        return null;
    }

    private CPUpdateDownloadCallback updateCallback = new CPUpdateDownloadCallback() {
        @Override
        public void onStart() {
            // Created once per service instance and reused by later retries, always under
            // notification id 0.
            if (progressNotifier == null) {
                progressNotifier = new ProgressNotifier(getApplicationContext(), 0);
            }
        }

        @Override
        public void onDownloadComplete(String apkPath) {
            // 下载完成，通知界面并安装
            notifyActivity(6001, null);
            // The status broadcast goes out before the installer is launched.
            CallUtil.installApk(getApplicationContext(), apkPath);
        }

        @Override
        public void onPercent(int progress, long downloadSize, long apkSize) {
            // progressNotifier is assigned only in onStart above, so that
            // callback must have run before any progress arrives.
            progressNotifier.showProgress("学宴apk更新", progress, apkSize, downloadSize);
        }

        @Override
        public void onFail(Throwable throwable, String s) {
            if (progressNotifier != null) {
                // 取消所有的通知
                progressNotifier.dismiss();
            }
            // A message from the SDK passes through unchanged; only an empty one is replaced by a
            // text chosen from the throwable's type.
            if (PhoneUtil.isEmpty(s)) {
                if (throwable instanceof Exception) {
                    if (throwable instanceof MalformedURLException) {
                        s = "请求链接错误";
                    } else if (throwable instanceof SSLException) {
                        s = "https请求错误,请检查当前网络是否可用网络";
                    } else if (throwable instanceof SocketTimeoutException) {
                        s = "请求超时,请稍后重试";
                    } else if (throwable instanceof SocketException) {
                        s = "网络连接异常,请检查网络后重试";
                    } else {
                        s = "下载异常";
                    }
                } else if (throwable instanceof Error) {
                    s = "下载异常";
                } else {
                    s = "下载异常";
                }
            }
            // 下载失败，通知界面
            notifyActivity(6002, s);
        }

        @Override
        public void onStop() {
            if (progressNotifier != null) {
                // 取消所有的通知
                progressNotifier.dismiss();
            }
            // Ending the service leads to onDestroy, which leaves the foreground and unregisters
            // the retry receiver.
            stopSelf();
        }
    };

    protected void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        updateReceiver = new UpdateRetryReceiver();
        IntentFilter filter = new IntentFilter();
        // Filtering on this class's name pairs with notifyActivity's scheme: a sender addresses
        // this service by using its class name as action.
        filter.addAction(this.getClass().getName());
        filter.setPriority(Integer.MAX_VALUE);
        localBroadcastManager.registerReceiver(updateReceiver, filter);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // An existing channel is reused as is, keeping whatever settings it already has.
            NotificationChannel channel = manager.getNotificationChannel("download_apk");
            if (channel == null) {
                channel = new NotificationChannel("download_apk", "软件更新", NotificationManager.IMPORTANCE_HIGH);
            }
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, "download_apk").build();
            // A service launched by startForegroundService must call startForeground promptly,
            // which is why it happens here before any download starts.
            startForeground(111, notification);
        }
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }
        if (updateReceiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(updateReceiver);
            localBroadcastManager = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            updateInfoJson = intent.getStringExtra("updateInfo");
            if (PhoneUtil.isNotEmpty(updateInfoJson)) {
                AppUpdateInfo updateInfo = new Gson().fromJson(updateInfoJson, AppUpdateInfo.class);
                if (updateInfo != null) {
                    BDAutoUpdateSDK.cpUpdateDownload(BdApkDownloadService.this, updateInfo, updateCallback);
                }
            }
        }
        // The base return value decides restart behaviour; a restart delivering a null intent
        // starts no download here.
        return super.onStartCommand(intent, flags, startId);
    }
}
