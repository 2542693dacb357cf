/*
 * Builds and updates a single notification with a custom layout that shows an apk download's
 * title, total size, downloaded size and a progress bar. The constructor prepares the RemoteViews
 * and a builder, creating a high-importance channel on Android O and later. Each showProgress call
 * rewrites the views and reposts under the same id, so the notification is replaced rather than
 * stacked; dismiss removes it.
 */
package com.example.administrator.learningdrops.bd_update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.example.administrator.learningdrops.R;

import java.text.DecimalFormat;

public class ProgressNotifier {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Context context;
    private int notificationId;
    private RemoteViews remoteViews;
    /**
     * The same channel id for every instance, so all of them post into one channel.
     */
    private String channelId = "download_progress_channel";

    public ProgressNotifier(Context context, int notifyId) {
        this.context = context;
        this.notificationId = notifyId;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_download_progress_view);
        remoteViews.setImageViewResource(R.id.imv_large_icon, R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = createChannel(context);
        } else {
            // Below O no channel is used, so the channel id is null.
            builder = new NotificationCompat.Builder(context, null);
        }
        builder.setContent(remoteViews)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationCompat.Builder createChannel(Context context) {
        // An existing channel is fetched and re-registered with the settings below instead of
        // creating a second one.
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (null == channel) {
            channel = new NotificationChannel(channelId, "apk更新进度通知", NotificationManager.IMPORTANCE_HIGH);
        }
        channel.setDescription("apk更新进度通知栏渠道");
        channel.enableLights(false);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(channel);
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * Picks the largest unit the size reaches and prints two decimals: 1536 gives "1.50KB",
     * 5242880 gives "5.00MB", and 512 gives "512.00B".
     */
    private String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return format.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    @SuppressWarnings("deprecation")
    public void showProgress(String title, int progress, long apkSize, long downloadSize) {
        remoteViews.setTextViewText(R.id.txv_title, title);
        remoteViews.setTextViewText(R.id.txv_apk_size, context.getString(R.string.apk_size, formatSize(apkSize)));
        remoteViews.setTextViewText(R.id.txv_speed, context.getString(R.string.have_download_size, formatSize(downloadSize)));
        // The maximum is 100, so progress is taken as a percentage; false keeps the bar
        // determinate.
        remoteViews.setProgressBar(R.id.press_bar_download_press, 100, progress, false);
        // build() exists from JELLY_BEAN on; older platforms use the deprecated getNotification,
        // hence the suppressed warning.
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
        notification.flags |= Notification.FLAG_INSISTENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Reposting under the same id replaces the previous notification in place.
        notificationManager.notify(notificationId, notification);
    }

    public void dismiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, deleting the channel also removes its notifications; below O only
            // this id's notification is cancelled.
            notificationManager.deleteNotificationChannel(channelId);
        } else {
            notificationManager.cancel(notificationId);
        }
    }
}
