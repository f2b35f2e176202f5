package app.eraser;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Bitmap helpers of the background eraser: sizes, tiling, fitting, masking and Uri paths.
 */
public class BitmapUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel; e.g. 4 dp at density 2.625 is 10.5, which becomes 11 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A w x h bitmap covered by the given image resource repeated in both directions.
     */
    public static Bitmap createTileBitmap(Context context, int resId, int w, int h) {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(result).drawRect(0, 0, w, h, paint);
        // The shader has already filled result, so the tile is no longer needed.
        tile.recycle();
        return result;
    }

    /**
     * Scales the bitmap, keeping its aspect, to the largest size that fits in w x h. The source is
     * left as it is; it is returned itself when it already has that size.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int w, int h) {
        // The smaller ratio wins so that both sides fit; e.g. 2000x1000 into 1080x1080 gives 0.54
        // and 1080x540.
        float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        // At least 1 px on each side, since a bitmap cannot have a zero width or height.
        int newW = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newH = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, newW, newH, true);
    }

    /**
     * A new bitmap of the original, kept only where the mask (stretched over it) has alpha.
     */
    public static Bitmap applyMask(Bitmap original, Bitmap mask) {
        int w = original.getWidth();
        int h = original.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The original goes in first; DST_IN then keeps it only where the mask has alpha, scaled
        // by that alpha.
        canvas.drawBitmap(original, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A null source rect takes the whole mask and stretches it over the result, so the mask
        // may differ in size from the original.
        canvas.drawBitmap(mask, null, new Rect(0, 0, w, h), paint);
        return result;
    }

    /**
     * The file path of a file Uri, or of a content Uri whose provider has a _data column (media
     * store); null for anything else.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.MediaColumns.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                // moveToFirst is false on an empty result, which falls through to null.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                // a provider without a _data column rejects the projection
                return null;
            } finally {
                // Runs on every path, including the return from inside the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
