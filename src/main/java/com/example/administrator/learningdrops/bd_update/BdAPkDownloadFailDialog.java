/*
 * Non-cancelable, untitled dialog that reports a failed apk download with a message from the
 * caller. show reuses a fragment already registered under the class-name tag or instantiates one,
 * sets the message and shows it. The message survives recreation through the "message" key in the
 * instance state and is formatted into bd_fail_hint once the activity is created. The right button
 * sends a local broadcast to the action named after BdApkDownloadService and then dismisses; the
 * left button only dismisses.
 */
package com.example.administrator.learningdrops.bd_update;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.base.BaseDialogFragment;
import com.example.administrator.shawbeframe.utils.ScreenUtil;

public class BdAPkDownloadFailDialog extends BaseDialogFragment implements View.OnClickListener {
    private String message;
    public static BdAPkDownloadFailDialog getOrCreate(Context context, FragmentManager manager){
            String tag = BdAPkDownloadFailDialog.class.getName();
        // Looking up the class-name tag lets a second show call reuse the fragment already in the
        // manager instead of adding another.
        BdAPkDownloadFailDialog dialogFragment = (BdAPkDownloadFailDialog)manager.findFragmentByTag(tag);
        if (dialogFragment == null){
            dialogFragment = (BdAPkDownloadFailDialog) BdAPkDownloadFailDialog.instantiate(context, tag);
            // Style and cancelable flag are set only on a new instance; a fragment found by tag
            // keeps what it had.
            dialogFragment.setStyle(STYLE_NO_TITLE, 0);
            dialogFragment.setCancelable(false);
        }
        return dialogFragment;
    }

    public static void show(Context context, FragmentManager manager, boolean resumed, String message){
        BdAPkDownloadFailDialog dialogFragment = getOrCreate(context, manager);
        dialogFragment.setMessage(message);
        dialogFragment.showDialog(manager, BdAPkDownloadFailDialog.class.getName(), resumed);
    }

    @BindView(R.id.txv_title)
    TextView txvTitle;
    @BindView(R.id.txv_text)
    TextView txvText;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;

    Unbinder unbinder;

    public void setMessage(String message){
        this.message = message;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the value set by setMessage is gone, so the copy that
        // onSaveInstanceState saved under the same key is used.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
        }
        // Runs after onCreateView, so txvText is already bound when the formatted text is set.
        txvText.setText(getString(R.string.bd_fail_hint, message));
    }

    @OnClick({R.id.btn_left, R.id.btn_right})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_right:
                //通知下载服务
                Intent intent = new Intent();
                // Only receivers registered with LocalBroadcastManager in this process for the
                // action named after BdApkDownloadService get this, with 6003 under the
                // bd_apk_service_type extra.
                intent.putExtra("bd_apk_service_type", 6003);
                intent.setAction(BdApkDownloadService.class.getName());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            // The right case has no break and falls through here, so both buttons close the
            // dialog.
            case R.id.btn_left:
                this.dismissDialog(isResumed());
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bd_apk_download_fail_dialog, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; the bound fields are null afterwards.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width less dimen_48dp: on a 1080 px screen where that dimension is
        // 144 px, the dialog is 936 px wide, centred, with the area behind it dimmed by half.
        lp.width = ScreenUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.dimen_48dp);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
