/*
 * Checks two PhotoSuitView edge cases in a bare Activity. A failed edge build must leave the photo
 * already on show in place, and a touch with no photo set must report only the press. The first
 * test shares state through the BitmapCache singleton, whose bitmap turns null when a build fails.
 */
package app.photoframe.view;

import static com.bramerel.frame.PhotoSuitActivityTest.cutOut;
import static com.bramerel.frame.PhotoSuitActivityTest.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mountain.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.eraser.BitmapCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoSuitViewTest {

    /** A failed edge build shows nothing new and keeps the photo on show; the cache holds null. */
    @Test
    public void failedEdgeBuildKeepsThePhotoOnShow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSuitView view = new PhotoSuitView(activity);
        activity.setContentView(view);
        ImageView photo = view.findViewById(R.id.srcImageView);
        // A single shared instance; what earlier steps put in it is what the edge build reads.
        BitmapCache cache = BitmapCache.getInstance();
        cache.setResultBitmap(cutOut());
        view.setBitmapEdge(cutOut());
        waitFor(() -> photo.getDrawable() != null);
        // The bitmap on show after the first, working build; the end of the test compares against
        // it.
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();

        // Not larger than twice the blur radius: the inner mask cannot be made.
        view.setBitmapEdge(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // A null cache bitmap marks that this build failed.
        waitFor(() -> cache.getBitmap() == null);
        // No erased result to texture the edge with.
        cache.clear();
        // The shown bitmap is handed in as the edged one, so the last checks can see whether the
        // failure dropped or recycled it.
        cache.setEdgedBitmap(shown);
        view.setBitmapEdge(cutOut());
        waitFor(() -> cache.getBitmap() == null);

        assertSame(shown, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        assertFalse(shown.isRecycled());
    }

    @Test
    public void aTouchBeforeAnyPhotoIsSetSendsNoPhoto() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSuitView view = new PhotoSuitView(activity);
        final List<String> heard = new ArrayList<>();
        view.setPhotoViewTouchListener(new PhotoSuitView.PhotoViewTouchListener() {
            public void onTouchUp(Bitmap source) {
                heard.add("up");
            }

            public void onTouchDown() {
                heard.add("down");
            }
        });
        // Down and up at (5, 5) before any photo is set.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Only the press is heard; no onTouchUp comes when there is no photo to send.
        assertEquals(Arrays.asList("down"), heard);
    }
}
