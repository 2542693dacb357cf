/*
 * Reads version data for this app through PackageManager, and for an apk file on disk without
 * installing it.
 */
package com.example.administrator.shawbeframe.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class AppUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            // The app's own package is always installed, so NameNotFoundException can only mean a
            // broken state. It is rethrown unchecked.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    /**
     * The version code of an apk file, or -1 when the file is no readable apk.
     */
    public static int getApkVersionCode(Context context, File apk) {
        // getPackageArchiveInfo parses the file and returns null for a missing, partial or invalid
        // apk.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        return info == null ? -1 : info.versionCode;
    }
}
