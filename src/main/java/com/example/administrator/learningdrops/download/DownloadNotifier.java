package com.example.administrator.learningdrops.download;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.example.administrator.shawbeframe.utils.DateUtils;

/**
 * The progress notification of a background apk download.
 */
public class DownloadNotifier {
    /** The channel DownloadFileServices creates. */
    private static final String CHANNEL_ID = "download_apk";
    private final Context context;
    private final int id;

    public DownloadNotifier(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    /**
     * @param total   the apk's size in bytes
     * @param speed   bytes of the last second
     * @param elapsed milliseconds since the download started
     */
    public void showProgress(String title, int progress, long total, long speed, long elapsed, boolean failed) {
        String text = failed ? "下载失败" : progress + "%  " + speed / 1024 + "KB/s  " + DateUtils.formatDuration(elapsed)
                + "  " + total / 1024 + "KB";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(!failed)
                .setProgress(100, progress, false);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    public void cancel() {
        NotificationManagerCompat.from(context).cancel(id);
    }
}
