/*
 * Exercises PreviewActivity under Robolectric. Each test starts it with an intent that carries an
 * image path. It then reads back one of three things: the bitmap on the image view, the image
 * matrix after synthetic touches, or what the share buttons start or toast. ShareApps supplies the
 * saved 40x30 red picture and the stub share apps. An asset path shows up only after later
 * main-looper work, so that test polls until the asset's width appears.
 */
package com.bramerel.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mountain.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * The path goes under the "imageextrapath" key, so a null path still adds the key with a null
     * value. setup() runs the activity through create, start and resume, so its views exist when
     * this returns.
     */
    private static PreviewActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("imageextrapath", path);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static Bitmap shown(PreviewActivity activity) {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.imgImage)).getDrawable();
        // Null when the view has no drawable or a drawable that is not a bitmap; the no-path test
        // relies on that null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void decodesFilePath() {
        Bitmap bitmap = shown(open(ShareApps.savePicture()));

        assertEquals(40, bitmap.getWidth());
        // A width of 40 and opaque red at (5, 5) match the picture savePicture wrote, so the file
        // was decoded whole and unscaled.
        assertEquals(0xFFFF0000, bitmap.getPixel(5, 5));
    }

    @Test
    public void loadsAssetPathThroughImageLoader() throws Exception {
        Bitmap asset = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("bg/bg_01.png"));
        PreviewActivity activity = open("file:///android_asset/bg/bg_01.png");

        Bitmap bitmap = shown(activity);
        // Polls at most 200 times, 50 ms apart (about 10 s), idling the main looper each round so
        // posted results reach the view. The loop stops as soon as the widths agree; on timeout
        // the assertion below fails.
        for (int i = 0; i < 200 && bitmap.getWidth() != asset.getWidth(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            bitmap = shown(activity);
        }
        assertEquals(asset.getWidth(), bitmap.getWidth());
        // One pixel at (10, 10) checks that the shown image is the asset itself, not just an image
        // of the same width.
        assertEquals(asset.getPixel(10, 10), bitmap.getPixel(10, 10));
    }

    @Test
    public void sharesToChooserAndInstalledApps() throws Exception {
        ShareApps.install();
        String path = ShareApps.savePicture();

        ShareApps.assertSharesTo(open(path), path);
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static void touch(ImageView view, int action, float... xy) {
        // One pointer per (x, y) pair; an odd trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Arguments after the coords are metaState 0, buttonState 0, x and y precision 1, deviceId
        // 0, edgeFlags 0, source 0 and flags 0; down and event times are both 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float[] values(ImageView view) {
        float[] values = new float[9];
        // getValues fills the 3x3 matrix row by row, so the Matrix constants index straight into
        // the array.
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void dragPinchAndRotateChangeImageMatrix() {
        ImageView view = (ImageView) open(ShareApps.savePicture()).findViewById(R.id.imgImage);

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 110);
        // Down at (100, 100) then move to (130, 110): a one-finger drag of (30, 10) becomes the
        // matrix translation.
        assertEquals(30, values(view)[Matrix.MTRANS_X], 0.01);
        assertEquals(10, values(view)[Matrix.MTRANS_Y], 0.01);

        // Puts pointer index 1 into the action, so the event reads as the second finger going
        // down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(view, secondDown, 130, 110, 230, 110);
        // The fingers go from 100 px apart (130 to 230) to 200 px apart (80 to 280), so the
        // expected scale is 200 / 100 = 2.
        touch(view, MotionEvent.ACTION_MOVE, 80, 110, 280, 110);
        assertEquals(2, values(view)[Matrix.MSCALE_X], 0.01);

        // Still 200 px apart but now vertical, a 90-degree turn. The scale term becomes 2·cos 90°
        // = 0 and the skew term ±2·sin 90°. The abs leaves the direction of the turn unchecked.
        touch(view, MotionEvent.ACTION_MOVE, 180, 10, 180, 210);
        assertEquals(0, values(view)[Matrix.MSCALE_X], 0.01);
        assertEquals(2, Math.abs(values(view)[Matrix.MSKEW_X]), 0.01);
    }

    @Test
    public void withoutImagePathEveryShareSaysSo() throws Exception {
        ShareApps.install();
        PreviewActivity activity = open(null);

        assertNull(shown(activity));
        // With no path, all four share buttons end in the same toast, even though the share apps
        // are installed.
        assertArrayEquals(new Object[]{"Unable to load Image", "Unable to load Image",
                        "Unable to load Image", "Unable to load Image"},
                ShareApps.click(activity, R.id.allshare, R.id.facebookshare, R.id.instagram, R.id.whatsappshare));
    }

    @Test
    public void sharesToMissingAppsSaySo() {
        // Makes starting an activity that nothing resolves fail, as on a device. Since install()
        // is not called here, each app button is expected to toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PreviewActivity activity = open(ShareApps.savePicture());

        // Only the three app buttons are clicked; the all-share button is left out.
        assertArrayEquals(new Object[]{"Facebook not installed", "Instagram app not installed",
                        "Whatsapp have not been installed...Please install."},
                ShareApps.click(activity, R.id.facebookshare, R.id.instagram, R.id.whatsappshare));
    }
}
