// Stand-in for the update SDK (com.baidu.autoupdatesdk), which no registry serves: its update check.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class UpdateCheck {

    /** Called on the main thread when there is a newer version; never when there is none. */
    public interface Listener {
        /**
         * info is the newest version; heldApk is set too when the SDK's path already holds its apk.
         */
        void onUpdate(AppUpdateInfoForInstall heldApk, AppUpdateInfo info);
    }

    /**
     * Asks baseUrl + "sdk/check" on a worker thread whether a version above the installed one is
     * out. A failed request counts as no update.
     */
    public static void check(final Context context, final String baseUrl, final Listener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager pm = context.getPackageManager();
                    int installed = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
                    Reader in = new InputStreamReader(new URL(baseUrl + "sdk/check?versionCode=" + installed).openStream(), "UTF-8");
                    final AppUpdateInfo info = new Gson().fromJson(in, AppUpdateInfo.class);
                    in.close();
                    if (info == null || info.getAppVersionCode() <= installed) return;
                    String path = ApkPath.of(context);
                    PackageInfo held = new File(path).exists() ? pm.getPackageArchiveInfo(path, 0) : null;
                    final AppUpdateInfoForInstall heldApk = held != null && held.versionCode == info.getAppVersionCode() ? new AppUpdateInfoForInstall(info.getAppVersionName(), info.getAppChangeLog(), path) : null;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdate(heldApk, info);
                        }
                    });
                } catch (Exception e) {
                    // no answer: no update
                }
            }
        }, "UpdateCheck").start();
    }
}
