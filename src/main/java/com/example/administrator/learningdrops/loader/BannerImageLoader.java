/*
 * Adapts the banner library's loader to the app's ImageLoader entry point, so every banner picture
 * is center-cropped to fill its view.
 */
package com.example.administrator.learningdrops.loader;

import android.content.Context;
import android.widget.ImageView;

import com.example.administrator.learningdrops.ImageLoader;

/**
 * Loads each banner image through Glide's generated API.
 */
public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path is passed on unchanged, so any model that Glide's load accepts works here, such as
        // a URL string.
        ImageLoader.with(context).load(path).centerCrop().into(imageView);
    }
}
