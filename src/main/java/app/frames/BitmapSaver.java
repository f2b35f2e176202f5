package app.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves finished pictures as PNG files in the app's own folder, which the home slider and the
 * creation screen list.
 */
public class BitmapSaver {
    private static final String FOLDER = "PhotoFrames";

    /**
     * The folder saved pictures go to, under the app's external files folder (or its internal
     * one when no external storage is mounted); created when missing.
     */
    public static File getBackgroundDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, FOLDER);
        // The result of mkdirs is not checked; it is false for an existing folder too.
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the bitmap as PNG under the given name, or under a new "IMG_<time>.png" name when
     * name is null. Returns the absolute path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, Context context, String name) {
        if (name == null) {
            name = "IMG_" + System.currentTimeMillis() + ".png";
        }
        File file = new File(getBackgroundDir(context), name);
        boolean written = false;
        try {
            // An existing file with the same name is overwritten.
            FileOutputStream out = new FileOutputStream(file);
            try {
                // compress returns false when the bitmap cannot be encoded. PNG is lossless and
                // ignores the quality 100.
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // An IOException from close lands in the catch below, so the file counts as not
                // written.
                out.close();
            }
        } catch (IOException e) {
            Log.e("BitmapSaver", "Could not save " + file + ": " + e.getMessage());
            written = false;
        }
        if (!written) {
            // A half-written file would show up in the slider and the creations.
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }
}
