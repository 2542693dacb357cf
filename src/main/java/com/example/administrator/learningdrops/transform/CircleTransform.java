/*
 * A Glide transformation that circle-crops through TransformationUtils and identifies itself only
 * by its class name, so Glide can cache and reuse its output.
 */
package com.example.administrator.learningdrops.transform;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops an image to a circle, as avatars are shown.
 */
public class CircleTransform extends BitmapTransformation {
    private static final String ID = CircleTransform.class.getName();

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The crop takes no parameters, so the disk cache key depends on the class name alone, and
        // every instance maps to the same cached file.
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // Every instance equals every other, consistent with hashCode, so Glide treats them all as
        // one transformation in its memory cache.
        return o instanceof CircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
