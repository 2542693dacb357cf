/*
 * Holds only two string fields, and nothing here joins them. A caller that needs the full URL
 * concatenates getFileHttp() and getSrc() itself.
 */
package com.example.administrator.learningdrops.entity.response;

/** Answer of the file upload (code 18): the file is served at fileHttp + src. */
public class RpUploadFileEntity extends BaseEntity {
    /** Relative path of the stored file; this is what is saved (e.g. as the avatar). */
    private String src;
    /** The base URL stored files are served from. */
    private String fileHttp;

    public String getSrc() {
        return src;
    }

    public String getFileHttp() {
        return fileHttp;
    }
}
