package com.example.administrator.learningdrops.download;

/**
 * An apk to download: its file name, the folder it is saved in, and its URL. Passed between the
 * update screens and DownloadFileServices as JSON.
 */
public class ApkDownloadInfo {
    private String apkName;
    private String savePath;
    private String downUrl;

    public ApkDownloadInfo(String apkName, String savePath) {
        this.apkName = apkName;
        this.savePath = savePath;
    }

    public String getApkName() {
        return apkName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}
