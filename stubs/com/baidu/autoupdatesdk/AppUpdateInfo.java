// Stand-in for the update SDK (com.baidu.autoupdatesdk), which no registry serves: the newest version's info.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private String versionName;
    private int versionCode;
    private String changelog;
    private int forced;
    private String downloadUrl;

    public String getAppVersionName() {
        return versionName;
    }

    public int getAppVersionCode() {
        return versionCode;
    }

    public String getAppChangeLog() {
        return changelog;
    }

    /**
     * 1 when the update is forced.
     */
    public int getForceUpdate() {
        return forced;
    }

    String downloadUrl() {
        return downloadUrl;
    }
}
