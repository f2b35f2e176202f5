/*
 * Checks that the shape-mask editor, started with a picked image URI, puts a ShapeMaskView sized
 * to the first frame into its edit area. The view should draw the picked image only inside the
 * mask, over the frame. A second test draws a bare ShapeMaskView holding only a frame bitmap. Each
 * test reads pixels back from a bitmap-backed Canvas after calling draw by hand.
 */
package com.bramerel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import appView.ShapeMaskView;

import com.mountain.photoframes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShapeMaskEditorTest {
    /**
     * Gives each test its own folder, deleted after the test, for the picked PNG.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsThePickedImageMaskedToTheSquareOverTheFirstFrame() throws Exception {
        File picked = tmp.newFile("picked.png");
        // A solid blue 300x300 image means any pixel the mask lets through reads as exactly
        // Color.BLUE.
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFrameEditorActivity.class)
                .setData(Uri.fromFile(picked));
        PhotoFrameEditorActivity activity =
                Robolectric.buildActivity(PhotoFrameEditorActivity.class, intent).setup().get();
        // Half a second of main-looper time lets posted and delayed work, such as loading the
        // picked image, finish before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ViewGroup edit = activity.findViewById(R.id.main_edit_view);
        ShapeMaskView frameView = (ShapeMaskView) edit.getChildAt(0);
        // frames/frame_01.png: 400x600, a red border 10 px wide around a transparent centre
        assertEquals(400, frameView.getLayoutParams().width);
        assertEquals(600, frameView.getLayoutParams().height);
        // Measuring and laying out at exactly 400x600 gives the view the frame's size, independent
        // of what the window's layout gave it.
        frameView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        frameView.layout(0, 0, 400, 600);
        Bitmap shown = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        frameView.draw(canvas); // the first draw paints the masked image into the frame copy
        // Clearing the first draw's output means the asserts see only what the second draw paints.
        shown.eraseColor(Color.TRANSPARENT);
        frameView.draw(canvas);

        int border = shown.getPixel(5, 300); // the frame red (183, 28, 28), its edges softened by the blur
        // The bounds are loose because blurred edges shift the red; these bounds accept only a
        // visible, strongly red and barely blue pixel.
        assertTrue(Color.alpha(border) > 0 && Color.red(border) > 150 && Color.blue(border) < 40);
        // (100, 200) lies inside the square but left of x 200, where the image starts, so nothing
        // is drawn there.
        assertEquals(0, Color.alpha(shown.getPixel(100, 200)));
        // The square fitted to the frame spans y 100..500; drawn at (200, 300) the image fills
        // x 200..400, y 400..600, and its rows above the square stay cut off.
        assertEquals(Color.BLUE, shown.getPixel(300, 500));
        // x 300 is inside the image's columns, but y 350 is above its top at 400, so this point
        // stays clear.
        assertEquals(0, Color.alpha(shown.getPixel(300, 350)));
    }

    @Test
    public void aFrameWithoutAnImageDrawsTheFrame() {
        // Built without an activity and only laid out, not measured, to check the frame path
        // alone.
        ShapeMaskView view = new ShapeMaskView(RuntimeEnvironment.getApplication());
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        view.setFrameBitmap(frame);
        view.layout(0, 0, 300, 300);
        Bitmap shown = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Red at the centre shows the frame is drawn with nothing over it when no image is set.
        assertEquals(Color.RED, shown.getPixel(150, 150));
    }
}
