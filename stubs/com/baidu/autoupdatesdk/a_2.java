// Stand-in for the update SDK (com.baidu.autoupdatesdk), which no registry serves: an apk the SDK already holds.
package com.baidu.autoupdatesdk;

public class a_2 {
    private final String versionName;
    private final String changelog;
    private final String apkPath;

    public a_2(String versionName, String changelog, String apkPath) {
        this.versionName = versionName;
        this.changelog = changelog;
        this.apkPath = apkPath;
    }

    public String a() {
        return versionName;
    }

    public String b() {
        return changelog;
    }

    public String c() {
        return apkPath;
    }
}
