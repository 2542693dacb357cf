/*
 * Lets a screen draw behind a transparent status bar, then pads its head bar so the content starts
 * below it. Both calls do nothing below Lollipop, so the two always apply together.
 */
package com.example.administrator.shawbeframe.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

/**
 * Screens draw their own head bar under a transparent status bar.
 */
public class StatusBarUtil {

    public static void setTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN lays the content out under the status bar. LAYOUT_STABLE keeps the
            // insets the same when system bars show or hide.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Pads the head bar by the status bar's height, so its content stays below the status bar.
     */
    public static void fitTitleBar(Context context, View titleBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // The platform's status_bar_height dimen is looked up by name. getIdentifier returns 0
        // when it is missing, and the padding then stays unchanged.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        // The height is added to the existing top padding, so each call pads again. Example: a bar
        // with 8 px top padding and a 72 px status bar ends with 80 px.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }
}
