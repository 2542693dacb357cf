/*
 * Binds BdAPkInstallDialog's title and text views and routes clicks on both buttons to its
 * onClick; unbind clears them once.
 */
package com.example.administrator.learningdrops.bd_update;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.administrator.learningdrops.R;

public class BdAPkInstallDialog_ViewBinding implements Unbinder {
    private BdAPkInstallDialog target;

    private View leftView;
    private View rightView;

    @UiThread
    public BdAPkInstallDialog_ViewBinding(final BdAPkInstallDialog target, View source) {
        this.target = target;

        target.txvTitle = Utils.findRequiredViewAsType(source, R.id.txv_title, "field 'txvTitle'", TextView.class);

        target.txvText = Utils.findRequiredViewAsType(source, R.id.txv_text, "field 'txvText'", TextView.class);

        // Unlike in the fail dialog binding, the buttons aren't stored on the dialog; they are
        // kept here only so unbind can detach their listeners.
        View view = Utils.findRequiredView(source, R.id.btn_left, "method 'onClick'");
        this.leftView = view;
        // Each button gets its own debouncing wrapper around the same onClick, which tells the
        // buttons apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                 target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_right, "method 'onClick'");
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
        BdAPkInstallDialog target = this.target;
        // Calling unbind a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txvTitle = null;
        target.txvText = null;

        this.leftView.setOnClickListener(null);
        this.leftView = null;
        this.rightView.setOnClickListener(null);
        this.rightView = null;

    }
}
