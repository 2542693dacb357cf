// Stand-in for the update SDK (com.baidu.autoupdatesdk), which no registry serves: the download callback.
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {

    /** The download starts. */
    void onStart();

    /** Progress in percent, bytes so far and the apk's size. */
    void onPercent(int progress, long downloadSize, long apkSize);

    /** The apk is at apkPath. */
    void onDownloadComplete(String apkPath);

    /** The download failed. */
    void onFail(Throwable throwable, String message);

    /** The download is over: after the apk is in place; a failed download may still be retried. */
    void onStop();
}
