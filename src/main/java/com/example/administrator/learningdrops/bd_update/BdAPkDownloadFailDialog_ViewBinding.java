/*
 * Binds BdAPkDownloadFailDialog's title, text and both buttons from the inflated view into the
 * dialog's fields, and routes clicks on both buttons to its onClick; unbind reverses this once.
 */
package com.example.administrator.learningdrops.bd_update;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.administrator.learningdrops.R;

public class BdAPkDownloadFailDialog_ViewBinding implements Unbinder {
    private BdAPkDownloadFailDialog target;

    private View leftView;
    private View rightView;

    @UiThread
    public BdAPkDownloadFailDialog_ViewBinding(final BdAPkDownloadFailDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type, and
        // names the field from the description string in its message.
        target.txvTitle = Utils.findRequiredViewAsType(source, R.id.txv_title, "field 'txvTitle'", TextView.class);

        target.txvText = Utils.findRequiredViewAsType(source, R.id.txv_text, "field 'txvText'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'onClick'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
        this.leftView = view;
        // DebouncingOnClickListener ignores repeat clicks delivered before it re-enables itself on
        // the main thread, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                 target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_right, "field 'btnRight' and method 'onClick'");
        target.btnRight = Utils.castView(view, R.id.btn_right, "field 'btnRight'", Button.class);
        this.rightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                 target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BdAPkDownloadFailDialog target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txvTitle = null;
        target.txvText = null;
        target.btnLeft = null;
        target.btnRight = null;

        // The listeners are removed, so the buttons no longer reach the dialog through the
        // anonymous classes.
        this.leftView.setOnClickListener(null);
        this.leftView = null;
        this.rightView.setOnClickListener(null);
        this.rightView = null;

    }
}
