// Stand-in for the update SDK (com.baidu.autoupdatesdk), which no registry serves: downloads an update's apk.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BDAutoUpdateSDK {

    /**
     * Downloads the apk of info to the SDK's path (ApkPath) on a worker thread; the callback runs on
     * the main thread.
     */
    public static void cpUpdateDownload(Context context, final AppUpdateInfo info, final CPUpdateDownloadCallback callback) {
        final File file = new File(ApkPath.of(context));
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(main, new Runnable() {
                    public void run() {
                        callback.onStart();
                    }
                });
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(info.downloadUrl()).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    final long size = connection.getContentLength();
                    long done = 0;
                    int last = -1;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final int progress = size > 0 ? (int) (done * 100 / size) : 0;
                        final long now = done;
                        if (progress != last) {
                            last = progress;
                            post(main, new Runnable() {
                                public void run() {
                                    callback.onPercent(progress, now, size);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    post(main, new Runnable() {
                        public void run() {
                            callback.onDownloadComplete(file.getAbsolutePath());
                            callback.onStop();
                        }
                    });
                } catch (final Exception e) {
                    file.delete();
                    post(main, new Runnable() {
                        public void run() {
                            callback.onFail(e, null);
                        }
                    });
                }
            }
        }, "cpUpdateDownload").start();
    }

    private static void post(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }
}
