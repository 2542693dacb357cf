/*
 * Two entry points that start a TakePhoto pick. The camera path first makes a content Uri for its
 * output file; the album path needs none.
 */
package com.example.administrator.learningdrops.net;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.app.TakePhoto;

import java.io.File;

/**
 * Starts TakePhoto on the camera or the album.
 */
public class PhotoPicker {
    /**
     * The camera writes the photo to a new file in the cache dir, shared through the FileProvider.
     */
    public static void fromCamera(Activity activity, TakePhoto takePhoto) {
        File file = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared with that name, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        takePhoto.onPickFromCapture(uri);
    }

    public static void fromAlbum(Activity activity, TakePhoto takePhoto) {
        takePhoto.onPickFromGallery();
    }
}
