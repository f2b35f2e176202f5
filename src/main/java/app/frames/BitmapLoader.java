package app.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from Uris, subsampled so that large photos are not loaded at full size.
 */
public class BitmapLoader {
    private static BitmapLoader instance;

    private BitmapLoader() {
    }

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * Decodes the image at the Uri with the largest power-of-two subsampling that still leaves it
     * big enough to fill maxW x maxH when fitted; e.g. a 4000x3000 photo for a 1080x1560 box is
     * decoded at 2000x1500. Returns null when the data is no image.
     */
    public Bitmap loadBitmap(Context context, Uri uri, int maxW, int maxH) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; no pixels are allocated.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sampleSize = 1;
        // Doubles while the next halving still leaves either side at or above the box. For
        // 4000x3000 into 1080x1560: 4000/2 = 2000 gives 2; then 1000 and 750 are both smaller, so
        // it stops.
        while (options.outWidth / (sampleSize * 2) >= maxW || options.outHeight / (sampleSize * 2) >= maxH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
