// Stand-in for the update SDK (com.baidu.autoupdatesdk), which no registry serves: where the SDK keeps its apk.
package com.baidu.autoupdatesdk;

import android.content.Context;

import java.io.File;

public class ApkPath {

    /**
     * The path of the apk that the SDK downloads.
     */
    public static String of(Context context) {
        return new File(context.getCacheDir(), "autoupdate/update.apk").getAbsolutePath();
    }
}
