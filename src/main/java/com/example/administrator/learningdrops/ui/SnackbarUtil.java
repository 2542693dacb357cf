/*
 * Wraps one Snackbar in a fluent builder. A static factory picks the length, style and setAction
 * change the wrapped snackbar and return this, and show ends the chain.
 */
package com.example.administrator.learningdrops.ui;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.example.administrator.learningdrops.R;

/**
 * Snackbars in the app's two looks: the default one and a warning.
 */
public class SnackbarUtil {
    private final Snackbar snackbar;

    private SnackbarUtil(View view, String text, int duration) {
        // The snackbar is made at once, so view must already sit in a hierarchy where Snackbar can
        // find a parent.
        snackbar = Snackbar.make(view, text, duration);
    }

    public static SnackbarUtil make(View view, String text) {
        // The same as shortSnackbar: the length is LENGTH_SHORT.
        return shortSnackbar(view, text);
    }

    public static SnackbarUtil shortSnackbar(View view, String text) {
        return new SnackbarUtil(view, text, Snackbar.LENGTH_SHORT);
    }

    public static SnackbarUtil longSnackbar(View view, String text) {
        return new SnackbarUtil(view, text, Snackbar.LENGTH_LONG);
    }

    public SnackbarUtil defaultStyle() {
        return style(R.color.snackbar_default);
    }

    public SnackbarUtil warning() {
        return style(R.color.snackbar_warning);
    }

    private SnackbarUtil style(int color) {
        // Only the background changes; text and action colors keep the Snackbar's own. The color
        // resource is resolved through the snackbar's context.
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(snackbar.getContext(), color));
        return this;
    }

    public SnackbarUtil setAction(String text, View.OnClickListener listener) {
        snackbar.setAction(text, listener);
        return this;
    }

    public void show() {
        snackbar.show();
    }
}
