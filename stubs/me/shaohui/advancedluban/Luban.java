// Stand-in for the image compressor Advanced Luban: shrinks an image into a JPEG in the cache dir.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Built by compress(..), then run by launch(..) on the caller's thread. A limit of 0 means none.
 */
public class Luban {
    /** The gear whose limits are the ones set on the builder. */
    public static final int CUSTOM_GEAR = 4;
    private static final int MAX_QUALITY = 90;
    private static final int MIN_QUALITY = 10;

    private final Context context;
    private final File file;
    private int maxWidth;
    private int maxHeight;
    private int maxSize;

    private Luban(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    /** Only the custom gear exists here: the limits set on this builder. */
    public Luban putGear(int gear) {
        // The gear argument is ignored, so every gear acts as the custom one here; the library
        // gives its other gears preset limits of their own.
        return this;
    }

    public Luban setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Luban setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    /** The largest file size in kB; the quality is lowered down to a floor to reach it. */
    public Luban setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /**
     * Unlike the library, which compresses off the main thread and reports back on it, this stub
     * calls the listener synchronously before returning.
     */
    public void launch(OnCompressListener listener) {
        listener.onStart();
        File result;
        try {
            result = compress();
        } catch (IOException | RuntimeException e) {
            listener.onError(e);
            return;
        }
        listener.onSuccess(result);
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            throw new IOException("Cannot read image " + file);
        float scale = scale(options.outWidth, options.outHeight);
        // Halve while the halved image is still no smaller than the size aimed at.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= options.outWidth * scale
                && options.outHeight / (sampleSize * 2) >= options.outHeight * scale)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null)
            throw new IOException("Cannot decode image " + file);
        scale = scale(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = MAX_QUALITY;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxSize > 0 && bytes.size() > maxSize * 1024 && quality > MIN_QUALITY) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        File out = File.createTempFile("compress_", ".jpg", context.getCacheDir());
        try (OutputStream stream = new FileOutputStream(out)) {
            bytes.writeTo(stream);
        }
        return out;
    }

    /** The factor, at most 1, that fits width x height within maxWidth x maxHeight. */
    private float scale(int width, int height) {
        float scale = 1;
        if (maxWidth > 0)
            scale = Math.min(scale, (float) maxWidth / width);
        if (maxHeight > 0)
            scale = Math.min(scale, (float) maxHeight / height);
        return scale;
    }
}
