// Stand-in for the update SDK (com.baidu.autoupdatesdk), which no registry serves: an apk the SDK already holds.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private final String versionName;
    private final String changelog;
    private final String apkPath;

    public AppUpdateInfoForInstall(String versionName, String changelog, String apkPath) {
        this.versionName = versionName;
        this.changelog = changelog;
        this.apkPath = apkPath;
    }

    public String getAppVersionName() {
        return versionName;
    }

    public String getAppChangeLog() {
        return changelog;
    }

    public String getInstallPath() {
        return apkPath;
    }
}
