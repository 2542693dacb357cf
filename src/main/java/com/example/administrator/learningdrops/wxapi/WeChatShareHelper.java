/*
 * Shares a web page through ACTION_SEND aimed only at the WeChat package, carrying title, text,
 * scene and an optional thumbnail. Each getInstance call builds a new helper.
 */
package com.example.administrator.learningdrops.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat open SDK's sharing (WeChat is a host app): hands a web page to the
 * installed WeChat by an ACTION_SEND intent. WeChat answers through WXEntryActivity.
 */
public class WeChatShareHelper {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** 0 shares to a friend, 1 to moments. */
    public static final String EXTRA_SCENE = "scene";
    public static final String EXTRA_THUMB = "thumb";
    private final Context context;

    private WeChatShareHelper(Context context) {
        // Only the application context is kept, so a helper never holds an activity. This is also
        // why the intent needs NEW_TASK.
        this.context = context.getApplicationContext();
    }

    /** A helper on the application context; it holds nothing else, so none is kept. */
    public static WeChatShareHelper getInstance(Context context) {
        return new WeChatShareHelper(context);
    }

    public boolean isWeChatAvailable(Context context) {
        try {
            // Throws NameNotFoundException when the package is not installed, which is the false
            // case.
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @param thumb the page's picture or null; sent scaled down to a thumbnail
     * @param type  0 friends, 1 moments
     */
    public void shareWebPage(String url, String title, String description, Bitmap thumb, int type) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description + "\n" + url);
        intent.putExtra(EXTRA_SCENE, type);
        // A fixed 100×100 copy is sent and the aspect ratio is ignored; for example, a 400×200
        // picture is squeezed to 100×100.
        if (thumb != null) intent.putExtra(EXTRA_THUMB, Bitmap.createScaledBitmap(thumb, 100, 100, true));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity in that package handles the intent, startActivity throws
        // ActivityNotFoundException, so check isWeChatAvailable first.
        context.startActivity(intent);
    }
}
