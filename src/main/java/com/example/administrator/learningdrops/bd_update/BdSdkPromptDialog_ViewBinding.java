/*
 * Binds the title, text and two buttons of a BdSdkPromptDialog from its layout and sends clicks on
 * both buttons to the dialog's single onClick, which tells them apart by view id. unbind nulls
 * each field, detaches both listeners and throws if called a second time.
 */
package com.example.administrator.learningdrops.bd_update;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.administrator.learningdrops.R;

public class BdSdkPromptDialog_ViewBinding implements Unbinder {
  private BdSdkPromptDialog target;

  /**
   * Held apart from the dialog's fields so the listeners can still be removed after those fields
   * are nulled.
   */
  private View viewBtnLeft;

  private View viewBtnRight;

  public BdSdkPromptDialog_ViewBinding(BdSdkPromptDialog target, View source) {
    this.target = target;

    View view;
    target.txvTitle = Utils.findRequiredViewAsType(source, R.id.txv_title, "field 'txvTitle'", TextView.class);
    target.txvText = Utils.findRequiredViewAsType(source, R.id.txv_text, "field 'txvText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'onClick'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
    viewBtnLeft = view;
    // Debounced, so a quick double tap on the left button, which may exit the app, reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'btnRight' and method 'onClick'");
    target.btnRight = Utils.castView(view, R.id.btn_right, "field 'btnRight'", Button.class);
    viewBtnRight = view;
    // Same debouncing for the right button, which can start a download or installer; one tap
    // yields one start.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BdSdkPromptDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txvTitle = null;
    target.txvText = null;
    target.btnLeft = null;
    target.btnRight = null;

    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
  }
}
