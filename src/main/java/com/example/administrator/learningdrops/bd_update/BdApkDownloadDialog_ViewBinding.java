/*
 * Binds the views of a BdApkDownloadDialog from its inflated layout and sends clicks on the
 * give-up button to the dialog's onClick; unbind reverses each of those assignments. The
 * constructor runs against the dialog's root view, and unbind may run only once afterwards,
 * because a second call finds target already null and throws.
 */
package com.example.administrator.learningdrops.bd_update;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.administrator.learningdrops.R;

public class BdApkDownloadDialog_ViewBinding implements Unbinder {
  private BdApkDownloadDialog target;

  /**
   * Kept apart from target.btnGiveUp so unbind can still detach the listener after the dialog's
   * field has been nulled.
   */
  private View viewBtnGiveUp;

  public BdApkDownloadDialog_ViewBinding(BdApkDownloadDialog target, View source) {
    this.target = target;

    View view;
    target.txvContent = Utils.findRequiredViewAsType(source, R.id.txv_content, "field 'txvContent'", TextView.class);
    target.imvLargeIcon = Utils.findRequiredViewAsType(source, R.id.imv_large_icon, "field 'imvLargeIcon'", ImageView.class);
    target.txvTitle = Utils.findRequiredViewAsType(source, R.id.txv_title, "field 'txvTitle'", TextView.class);
    target.txvWhen = Utils.findRequiredViewAsType(source, R.id.txv_when, "field 'txvWhen'", TextView.class);
    target.pressBarDownloadPress = Utils.findRequiredViewAsType(source, R.id.press_bar_download_press, "field 'pressBarDownloadPress'", ProgressBar.class);
    target.txvApkSize = Utils.findRequiredViewAsType(source, R.id.txv_apk_size, "field 'txvApkSize'", TextView.class);
    target.txvSpeed = Utils.findRequiredViewAsType(source, R.id.txv_speed, "field 'txvSpeed'", TextView.class);
    target.relDownload = Utils.findRequiredViewAsType(source, R.id.rel_download, "field 'relDownload'", RelativeLayout.class);
    // findRequiredView throws if source lacks this id, so a layout without btn_give_up fails at
    // bind time rather than later on a null field.
    view = Utils.findRequiredView(source, R.id.btn_give_up, "field 'btnGiveUp' and method 'onClick'");
    target.btnGiveUp = Utils.castView(view, R.id.btn_give_up, "field 'btnGiveUp'", Button.class);
    viewBtnGiveUp = view;
    // The debouncing listener drops a click that comes too soon after the previous one, so a rapid
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BdApkDownloadDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txvContent = null;
    target.imvLargeIcon = null;
    target.txvTitle = null;
    target.txvWhen = null;
    target.pressBarDownloadPress = null;
    target.txvApkSize = null;
    target.txvSpeed = null;
    target.relDownload = null;
    target.btnGiveUp = null;

    // Clearing the listener drops the view's reference to the dialog held through the anonymous
    // listener.
    viewBtnGiveUp.setOnClickListener(null);
    viewBtnGiveUp = null;
  }
}
