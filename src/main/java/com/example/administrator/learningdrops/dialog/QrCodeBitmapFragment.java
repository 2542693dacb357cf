package com.example.administrator.learningdrops.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.administrator.learningdrops.base.BaseDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows a link as a QR code image, to be scanned from another phone.
 */
public class QrCodeBitmapFragment extends BaseDialogFragment {
    private static final int SIZE = 480;
    private String url;

    public static QrCodeBitmapFragment getInstance(Context context, FragmentManager manager) {
        String tag = QrCodeBitmapFragment.class.getName();
        Fragment frg = manager.findFragmentByTag(tag);
        if (frg == null) {
            frg = QrCodeBitmapFragment.instantiate(context, tag);
            ((QrCodeBitmapFragment) frg).setStyle(STYLE_NO_TITLE, 0);
        }
        return (QrCodeBitmapFragment) frg;
    }

    public static void show(Context context, FragmentManager manager, String url, boolean resumed) {
        QrCodeBitmapFragment frg = getInstance(context, manager);
        frg.url = url;
        frg.showDialog(manager, QrCodeBitmapFragment.class.getName(), resumed);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) url = savedInstanceState.getString("url");
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(encode(url));
        return imageView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    private static Bitmap encode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++)
                for (int x = 0; x < SIZE; x++)
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }
}
