// Stand-in for Glide's com.bumptech.glide.request.RequestOptions.
package com.bumptech.glide.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * How a load is decoded (target size, centre crop) and what the view shows meanwhile.
 */
public class RequestOptions {

    private int width;
    private int height;
    private boolean centerCrop;
    private int placeholder;

    /** Centre crop: with a size set, the image fills that box exactly, its overflow cut off. */
    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Decodes to about width x height instead of the full size. */
    public RequestOptions override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** The drawable resource the view shows until the image is loaded. */
    public RequestOptions placeholder(int placeholderRes) {
        placeholder = placeholderRes;
        return this;
    }

    /** The placeholder resource, or 0 for none. */
    public int getPlaceholder() {
        return placeholder;
    }

    /** Decodes encoded image bytes as these options say; null when they are no image. */
    public Bitmap decode(byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            opts.inJustDecodeBounds = false;
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        // Without override, centerCrop is ignored here; Glide would crop to the target view's size
        // instead.
        if (bitmap == null || !centerCrop || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f,
                (height - bitmap.getHeight() * scale) / 2f);
        new Canvas(cropped).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap.recycle();
        return cropped;
    }
}
