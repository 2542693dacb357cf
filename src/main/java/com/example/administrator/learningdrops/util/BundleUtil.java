/*
 * One static helper that reads an int from a Bundle, falling back to a default when the key is
 * absent.
 */
package com.example.administrator.learningdrops.util;

import android.os.Bundle;

public class BundleUtil {

    /**
     * The int under key, or defaultValue when the bundle has none.
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        // bundle must not be null, because containsKey is called on it directly.
        return bundle.containsKey(key) ? bundle.getInt(key) : defaultValue;
    }
}
