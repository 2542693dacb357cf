/*
 * Picks the app's cache directory path, falling back to internal storage.
 */
package com.example.administrator.learningdrops.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folders.
 */
public class StorageUtils {

    /**
     * The app's cache folder (where downloaded apks are kept): type 0 is the external cache when
     * there is one, otherwise, and for any other type, the internal cache.
     */
    public static String getCacheDirPath(Context context, int type) {
        File dir = type == 0 ? context.getExternalCacheDir() : null;
        // getExternalCacheDir returns null when shared storage is unavailable, and the fallback
        // keeps the result non-null. For example, type 1 always gives the internal cache.
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
