/*
 * Shows a small square progress dialog with an optional message, keyed by a caller-chosen tag.
 * Several independent spinners can exist because each caller's tag gets "frgTag" appended and is
 * looked up in the FragmentManager. show() updates the message and cancelable flag on the found or
 * new instance. If the dialog is already showing, it schedules a view refresh through a
 * WeakHandler one second later instead of showing again. dismiss() finds the same tag and closes
 * it if present.
 */
package com.example.administrator.learningdrops.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.administrator.learningdrops.R;
import com.example.administrator.shawbeframe.utils.ScreenUtil;
import com.example.administrator.shawbeframe.frg.ModuleDialogFragment;
import com.youth.banner.WeakHandler;

public class ProgressBarDialogFragment extends ModuleDialogFragment {
    Unbinder binder;

    /**
     * The fragment tag is progressTag + "frgTag"; show and dismiss must build it the same way
     * to reach the same instance.
     */
    public static ProgressBarDialogFragment getInstance(Context context, FragmentManager manager, String progressTag) {
        String tag = progressTag + "frgTag";
        Fragment frg = manager.findFragmentByTag(tag);
        if (frg == null) {
            // Unlike the tag, the fragment class name is passed to instantiate. The tag is
            // attached only when show() calls showDialog.
            frg = ProgressBarDialogFragment.instantiate(context, ProgressBarDialogFragment.class.getName());
            ((ProgressBarDialogFragment) frg).setStyle(STYLE_NO_TITLE, 0);
        }
        return (ProgressBarDialogFragment) frg;
    }

    public static void show(Context context, FragmentManager manager, String progressTag, boolean resumed, String message,
                            boolean cancelable) {
        String tag = progressTag + "frgTag";
        ProgressBarDialogFragment frg = getInstance(context, manager, progressTag);
        if (frg != null) {
            frg.setCancelable(cancelable);
            frg.setMessage(message);
            // When isShowing reports true, the dialog is not shown again. The new message reaches
            // the text view only through the delayed refresh.
            if (!frg.isShowing()) frg.showDialog(manager, tag, resumed);
            else frg.refreshDelayed();
        }
    }

    public static void dismiss(FragmentManager manager, String progressTag, boolean resumed) {
        String tag = progressTag + "frgTag";
        Fragment frg = manager.findFragmentByTag(tag);
        // A missing fragment for this tag is ignored, so dismissing a spinner that was never shown
        // is a no-op.
        if (frg != null) ((ProgressBarDialogFragment) frg).dismissDialog(resumed);
    }

    /**
     * Any message triggers a view update; refreshDelayed sends what=0 after 1000 ms.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateMessageView();
            return true;
        }
    });
    @BindView(R.id.reg_req_code_gif_view)
    ProgressBar regReqCodeGifView;
    @BindView(R.id.txv_info)
    TextView txvInfo;
    private String message;

    public void updateMessageView() {
        // The view is null before binding and after unbind, when a delayed refresh may still
        // arrive, so the update is skipped then. A null or empty message hides the text.
        if (txvInfo != null) {
            txvInfo.setVisibility(message != null && !"".equals(message) ? View.VISIBLE : View.GONE);
            txvInfo.setText(message);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void refreshDelayed() {
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The message is restored from saved state so a recreated dialog shows the same text.
        if (savedInstanceState != null) message = savedInstanceState.getString("message");
        updateMessageView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_bar_dialog, container, false);
        binder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        final int width, height;
        final int screenWidth = ScreenUtil.getScreenWidth(getContext());
        // The dialog is a square a quarter of the screen width on each side, for example 270×270
        // px on a 1080-px screen.
        width = height = screenWidth / 4;
        final Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        // The dialog itself is drawn at 60% opacity, and with dimAmount 0 the screen behind it is
        // not darkened.
        params.alpha = 0.6f;
        params.dimAmount = 0.0f;
        Window window = dialog.getWindow();
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
