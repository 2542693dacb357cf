/*
 * Carries what the version check reports: name, description, numeric version, download URL and the
 * forced-update flag. Its only derived value is the apk file name.
 */
package com.example.administrator.learningdrops.entity;

/** The newest version of the app, as the version check (code 1) answers it in "data". */
public class NewVersionEntity {
    private String versionName;
    private String versionDesc;
    private int versionNum;
    private String downUrl;
    /** 1: the update is forced. */
    private int enforcement;

    public String getVersionName() {
        return versionName;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public int getVersionNum() {
        return versionNum;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public int getEnforcement() {
        return enforcement;
    }

    /** The local file name of this version's apk: the version name plus ".apk". */
    public String getApkName() {
        // For example, versionName "2.1" gives "2.1.apk". A null versionName gives "null.apk",
        // because string concatenation prints null.
        return versionName + ".apk";
    }
}
