/*
 * Loads a drawable resource and wraps it so its color follows a ColorStateList.
 */
package com.example.administrator.shawbeframe.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableTinter {

    /**
     * The drawable tinted with a color state list, so it follows its view's states.
     *
     * @param shared whether the tint may reach other users of the same drawable; false mutates it
     */
    public static Drawable tint(Context context, int drawableRes, ColorStateList colors, boolean shared) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // mutate gives this drawable its own state. Without it, the tint would also change other
        // drawables loaded from the same resource.
        if (!shared) drawable = drawable.mutate();
        // DrawableCompat.wrap makes setTintList work on API levels below 21 as well.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }
}
