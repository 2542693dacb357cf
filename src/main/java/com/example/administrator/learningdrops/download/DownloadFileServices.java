/*
 * Downloads an APK in a started service, driven by a JSON ApkDownloadInfo in the "filePath" extra.
 * From Android O it runs in the foreground on the "download_apk" channel. FileDownloader callbacks
 * set the static downloadState and post codes to a WeakHandler. While the state is 1202, the
 * handler refreshes a DownloadNotifier progress notification every second. Completion and errors
 * go out by local broadcast to the current activity. A local receiver listening on this class's
 * name accepts 1201 to restart and 1205 to stop the service.
 */
package com.example.administrator.learningdrops.download;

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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.manager.AppManager;
import com.example.administrator.shawbevolley.download.FileDownloader;
import com.youth.banner.WeakHandler;

public class DownloadFileServices extends Service {
    /**
     * Static and shared; the 1202 value keeps the one-second notification loop alive.
     */
    public static int downloadState = -1;
    private LocalBroadcastManager broadcastManager;
    private DownloadStateReceiver receiver;
    private FileDownloader downloader;
    private DownloadNotifier notifier;
    private long totalBytes;
    private long lastBytes = 0;
    private long downloadedBytes;
    /**
     * Milliseconds shown in the notification, advanced by a fixed 1000 per shown tick.
     */
    public long elapsedTime = 0;
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Restarts the same downloader; nothing happens if no start command has built one
                // yet.
                case 1201://重新开始下载
                    if (downloader != null) {
                        downloader.start();
                    }
                    break;
                case 1202://进度
                    // The loop continues only while the state stays 1202. onError and onComplete
                    // change the state and clear the queue, so the loop ends.
                    if (downloadState == 1202) {
                        updateProgress();
                        handler.sendEmptyMessageDelayed(1202, 1000);
                    }
                    break;
                case 1203://下载完成
                    dismissNotification();
                    // msg.obj is the ApkDownloadInfo built in onComplete, sent on as JSON.
                    // stopSelf then leads to onDestroy cleanup.
                    notifyActivity(1203, JsonParser.getInstance().toJson(msg.obj));
                    stopSelf();
                    break;
                case 1204://下载异常
                    // An error does not stop the service, so the activity can still broadcast 1201
                    // to retry.
                    notifyActivity(1204, (String) msg.obj);
                    break;
                case 1205://停止服务
                    stopSelf();
                    break;
            }
            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground. The channel is
        // reused when it already exists, and an empty notification satisfies the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            String channelId = "download_apk";
            NotificationChannel notificationChannel = manager.getNotificationChannel(channelId);
            notificationChannel = notificationChannel != null ? notificationChannel : new NotificationChannel(channelId, "软件更新", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(this, channelId);
            Notification channelNotification = builder.build();
            this.startForeground(111, channelNotification);
        }
        registerStateReceiver();//注册广播
    }

    /**
     * 注册广播接收器
     */
    protected void registerStateReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DownloadStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Senders must use this class's full name as the action for the receiver to get their
        // intent.
        intentFilter.addAction(getClass().getName());
        intentFilter.setPriority(Integer.MAX_VALUE);
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            this.stopForeground(true);
        }
        if (receiver != null && broadcastManager != null) {//注销广播接收器
            broadcastManager.unregisterReceiver(receiver);
            broadcastManager = null;
        }
        if (downloader != null) {
            downloader.cancel(true);//主动取消
        }
        handler.removeCallbacksAndMessages(null);//移除消息
        dismissNotification();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the service idle. The downloader is built only on the first
        // command, so later starts with other info are ignored while it exists.
        if (intent != null) {
            String json = intent.getStringExtra("filePath");
            ApkDownloadInfo apkDownloadInfo = JsonParser.getInstance().fromJson(json, ApkDownloadInfo.class);
            if (downloader == null) {
                downloader = new FileDownloader(apkDownloadInfo.getDownUrl(), apkDownloadInfo.getApkName(), apkDownloadInfo.getSavePath()) {
                    @Override
                    public void onStart() {
                        // Clears earlier ticks so a restart does not run two loops.
                        elapsedTime = 0;
                        handler.removeCallbacksAndMessages(null);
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
                        DownloadFileServices.this.totalBytes = totalBytes;
                        DownloadFileServices.this.downloadedBytes = downloadedBytes;
                        // Any other state means this is the first progress since a start or error,
                        // so the loop is kicked off once; later calls only update the counts.
                        if (downloadState != 1202) {//更新进度
                            downloadState = 1202;
                            handler.sendEmptyMessage(1202);
                        }
                    }

                    @Override
                    public void onComplete(String fileName, String fileSavePath) {
                        downloadState = 1203;
                        handler.removeCallbacksAndMessages(null);
                        Message msg = Message.obtain();
                        msg.what = 1203;
                        msg.obj = new ApkDownloadInfo(fileName, fileSavePath);
                        handler.sendMessage(msg);
                    }
                };
                downloader.start();   //开始下载
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void dismissNotification() {
        if (notifier != null) {
            notifier.cancel();    //关闭通知
        }
    }

    /**
     * The action is the current activity's class name, so only a receiver registered under that
     * name gets the "filePath" data and "download_start" state. Nothing is sent when there is no
     * current activity.
     */
    private void notifyActivity(int state, String data) {
        Activity activity = AppManager.getInstance().currentActivity();
        if (activity != null) {//发送刷新的广播
            String action = activity.getClass().getName();
            Intent intent = new Intent();
            intent.putExtra("filePath", data);
            intent.putExtra("download_start", state);
            intent.setAction(action);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    private class DownloadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int state = intent.getIntExtra("download_start", -1);
                switch (state) {
                    case 1201://重新下载
                        downloadState = 1201;
                        handler.sendEmptyMessage(1201);
                        break;
                    case 1205://停止服务
                        downloadState = 1205;
                        handler.sendEmptyMessage(1205);
                        break;
                }
            }
        }
    }

    /**
     * The notifier is created on first use. The counters advance only while notifications are
     * enabled, so after a disabled period the shown speed covers the whole gap since the last
     * shown tick.
     */
    private void updateProgress() {
        if (notifier == null) {
            notifier = new DownloadNotifier(getApplicationContext(), 0);
        }
        boolean isActive = NotificationManagerCompat.from(this).areNotificationsEnabled();//通知未关闭
        if (isActive) {
            // E.g. 6291456 of 25165824 bytes gives 0.25 * 100 = 25.
            int progress = (int) (downloadedBytes / (float) totalBytes * 100);//进度
            long speed = downloadedBytes - lastBytes;//获取速度
            elapsedTime += 1000;
            lastBytes = downloadedBytes;
            notifier.showProgress("软件更新", progress, totalBytes, speed, elapsedTime, downloadState == 1204);
        }
    }
}
