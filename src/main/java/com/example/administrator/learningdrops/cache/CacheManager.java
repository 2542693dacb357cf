package com.example.administrator.learningdrops.cache;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * The app's cache folders: the internal cache dir and, when there is one, the external cache dir.
 */
public class CacheManager {

    /**
     * The size of all cache folders together, as text (e.g. "12 kB").
     */
    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) size += sizeOf(dir);
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Deletes the contents of all cache folders; true when everything was deleted.
     */
    public static boolean clearAllCache(Context context) {
        boolean cleared = true;
        for (File dir : cacheDirs(context)) {
            File[] children = dir.listFiles();
            if (children == null) continue;
            for (File child : children) cleared &= delete(child);
        }
        return cleared;
    }

    private static File[] cacheDirs(Context context) {
        File external = context.getExternalCacheDir();
        return external == null ? new File[]{context.getCacheDir()}
                : new File[]{context.getCacheDir(), external};
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }
}
