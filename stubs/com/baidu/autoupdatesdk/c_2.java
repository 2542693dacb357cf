// Stand-in for the update SDK (com.baidu.autoupdatesdk), which no registry serves: the download callback.
package com.baidu.autoupdatesdk;

public interface c_2 {

    /** The download starts. */
    void a();

    /** Progress in percent, bytes so far and the apk's size. */
    void a(int progress, long downloadSize, long apkSize);

    /** The apk is at apkPath. */
    void a(String apkPath);

    /** The download failed. */
    void a(Throwable throwable, String message);

    /** The download is over: after the apk is in place; a failed download may still be retried. */
    void b();
}
