/*
 * Shows a centred two-button prompt with a title and message, and reports the user's choice to a
 * HintResultListener. Callers set the texts, a request code, a data string and the listener
 * through show(), which reuses the instance registered under the class-name tag. The click handler
 * echoes the request code and data back unchanged, so one listener can tell several prompts apart.
 * Empty title and button texts fall back to string resources when the view is created.
 */
package com.example.administrator.learningdrops.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.example.administrator.shawbeframe.utils.PhoneUtil;
import com.example.administrator.shawbeframe.utils.ScreenUtil;
import com.example.administrator.shawbeframe.frg.ModuleDialogFragment;

public class HintDialogFragment extends ModuleDialogFragment implements View.OnClickListener {
    Unbinder binder;

    public static HintDialogFragment getInstance(Context context, FragmentManager manager) {
        String tag = HintDialogFragment.class.getName();
        Fragment frg = manager.findFragmentByTag(tag);
        if (frg == null) {
            frg = HintDialogFragment.instantiate(context, tag);
            ((HintDialogFragment) frg).setStyle(STYLE_NO_TITLE, 0);
            ((HintDialogFragment) frg).setCanceledOnTouchOutside(true);
        }
        return (HintDialogFragment) frg;
    }

    /**
     * The confirm and cancel texts are set only when non-empty. On a reused instance, an empty
     * argument keeps whatever text the previous call set.
     */
    public static void show(Context context, FragmentManager manager, boolean resumed, String title, String text, int requestCode, String data,
                            String confirmText, String cancelText, HintResultListener listener) {
        HintDialogFragment frg = getInstance(context, manager);
        frg.setTitle(title);
        frg.setText(text);
        frg.setRequestCode(requestCode);
        frg.setData(data);
        if (PhoneUtil.isNotEmpty(confirmText))
            frg.setConfirmText(confirmText);
        if (PhoneUtil.isNotEmpty(cancelText))
            frg.setCancelText(cancelText);
        frg.setListener(listener);
        frg.showDialog(manager, HintDialogFragment.class.getName(), resumed);
    }

    /**
     * Both callbacks receive the requestCode and data given to show(), unchanged.
     */
    public interface HintResultListener {
        void onConfirm(int requestCode, String data);

        void onCancel(int requestCode, String data);
    }

    public HintResultListener listener;
    @BindView(R.id.txv_title)
    TextView txvTitle;
    @BindView(R.id.txv_text)
    TextView txvText;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    /**
     * None of these fields is saved in instance state. After recreation they are null or 0, so the
     * defaults are shown and clicks reach no listener.
     */
    private String cancelText;
    private String confirmText;
    private int requestCode;
    private String text;
    private String title;
    private String data;

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setListener(HintResultListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or empty title falls back to the kindly-reminder resource. The message falls back
        // to an empty string, and the buttons fall back to the confirm and cancel resources.
        txvTitle.setText(PhoneUtil.isNotEmpty(title) ? title : getString(R.string.kindly_reminder));
        txvText.setText(PhoneUtil.isNotEmpty(text) ? text : "");
        btnConfirm.setText(PhoneUtil.isNotEmpty(confirmText) ? confirmText : getString(R.string.confirm));
        btnCancel.setText(PhoneUtil.isNotEmpty(cancelText) ? cancelText : getString(R.string.cancel));
    }

    /**
     * Nothing here dismisses the dialog; the click only forwards to the listener, and a null
     * listener makes the click do nothing.
     */
    @OnClick({R.id.btn_confirm, R.id.btn_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (listener != null) listener.onCancel(requestCode, data);
                break;
            case R.id.btn_confirm:
                if (listener != null) listener.onConfirm(requestCode, data);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hint_dialog, container, false);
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
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width minus 48dp, which leaves a margin around the centred
        // dialog. The height wraps the content and the background is dimmed by half.
        params.width = ScreenUtil.getScreenWidth(getContext()) - (getResources().getDimensionPixelOffset(R.dimen.dimen_48dp));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
