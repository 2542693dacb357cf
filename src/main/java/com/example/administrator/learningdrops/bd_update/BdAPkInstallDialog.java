/*
 * Non-cancelable, untitled dialog that offers to install a downloaded apk, obtained through the
 * same tag-based get-or-create as the other update dialogs. The install button leaves the dialog
 * open, so only the left button closes it. Views are bound in onCreateView and released in
 * onDestroyView, and the window is sized in onStart.
 */
package com.example.administrator.learningdrops.bd_update;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.autoupdatesdk.ApkPath;
import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.base.BaseDialogFragment;
import com.example.administrator.shawbeframe.utils.CallUtil;
import com.example.administrator.shawbeframe.utils.ScreenUtil;

/**
 * Install prompt dialog. The right button installs from the path returned by ApkPath.of, and the
 * left button dismiss the dialog.
 */
public class BdAPkInstallDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Returns the fragment already registered under the class-name tag when there is one, so
     * repeated show calls don't stack dialogs; only a new instance gets the no-title style and the
     * non-cancelable flag.
     */
    public static BdAPkInstallDialog getOrCreate(Context context, FragmentManager manager){
        String tag = BdAPkInstallDialog.class.getName();
        BdAPkInstallDialog dialogFragment = (BdAPkInstallDialog)manager.findFragmentByTag(tag);
        if (dialogFragment == null){
            dialogFragment = (BdAPkInstallDialog) BdAPkInstallDialog.instantiate(context, tag);
            dialogFragment.setStyle(STYLE_NO_TITLE, 0);
            dialogFragment.setCancelable(false);
        }
        return dialogFragment;
    }

    public static void show(Context context, FragmentManager manager, boolean resumed){
        BdAPkInstallDialog dialogFragment = getOrCreate(context, manager);
        // No data is passed in; the text comes from the layout, and the apk path is resolved at
        // click time.
        dialogFragment.showDialog(manager, BdAPkInstallDialog.class.getName(), resumed);
    }

    @BindView(R.id.txv_title)
    TextView txvTitle;
    @BindView(R.id.txv_text)
    TextView txvText;

    Unbinder unbinder;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @OnClick({R.id.btn_left, R.id.btn_right})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_right:
                // ApkPath.of is called on each click, and the break keeps this button from also
                // dismissing the dialog.
                CallUtil.installApk(getContext(), ApkPath.of(getContext()));
                break;
            case R.id.btn_left:
                this.dismissDialog(isResumed());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bd_apk_install_dialog, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; txvTitle and txvText are null afterwards.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Screen width less dimen_48dp: for example, 720 px minus 96 px gives a 624 px wide
        // centred window with half dimming behind it.
        lp.width = ScreenUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.dimen_48dp);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
