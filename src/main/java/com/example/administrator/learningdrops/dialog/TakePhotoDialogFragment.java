package com.example.administrator.learningdrops.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.example.administrator.learningdrops.R;
import com.example.administrator.shawbeframe.frg.ModuleDialogFragment;

/**
 * Asks where a new photo comes from: the camera or the album. The choice goes to the listener.
 */
public class TakePhotoDialogFragment extends ModuleDialogFragment {
    private Unbinder binder;
    private TakePhotoListener takePhotoListener;

    public interface TakePhotoListener {
        void onCamera();

        void onAlbum();
    }

    /**
     * Reuses the instance already registered under the class name.
     */
    public static TakePhotoDialogFragment newInstance(Context context, FragmentManager manager) {
        String tag = TakePhotoDialogFragment.class.getName();
        Fragment frg = manager.findFragmentByTag(tag);
        if (frg == null) {
            frg = instantiate(context, tag);
            ((TakePhotoDialogFragment) frg).setStyle(STYLE_NO_TITLE, 0);
        }
        return (TakePhotoDialogFragment) frg;
    }

    public void setTakePhotoListener(TakePhotoListener takePhotoListener) {
        this.takePhotoListener = takePhotoListener;
    }

    @OnClick({R.id.btn_camera, R.id.btn_album})
    public void onClick(View v) {
        dismissDialog(true);
        if (takePhotoListener == null) return;
        if (v.getId() == R.id.btn_camera) takePhotoListener.onCamera();
        else takePhotoListener.onAlbum();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_photo_dialog, container, false);
        binder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binder.unbind();
    }
}
