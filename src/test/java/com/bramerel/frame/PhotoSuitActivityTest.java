/*
 * Robolectric tests for PhotoSuitActivity, the editor that lays a cut-out photo over a background
 * and adds opacity, colour adjustments, stickers, text, preview and save. Each test seeds
 * BitmapCache with the same cut-out, as the eraser's done step does, and start waits until the
 * photo view and the background view both hold bitmaps. Tools are chosen by index in the bottom
 * strip: as used here, 0 opens backgrounds, 1 opacity, 2 preview, 3 to 7 adjustments, 8 stickers
 * and 9 text, and each tool's panel appears as the first child of R.id.framelayout. Helpers fake
 * touches, render views into bitmaps and poll with waitFor, which both advances looper time and
 * sleeps for real. Downloads come from a LocalServer through AppPrefs paths set before the tool is
 * used.
 */
package com.bramerel.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.mountain.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import app.eraser.BitmapCache;
import app.frames.AppPrefs;
import app.frames.BitmapSaver;
import appView.CustomStickerView;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoSuitActivityTest {
    /**
     * Distinct opaque colours, so pixel checks can tell the cut-out's two halves apart from the
     * background.
     */
    private static final int RED = Color.rgb(200, 80, 60), BLUE = Color.rgb(60, 90, 200);
    private PhotoSuitActivity activity;
    private ViewGroup tools;

    /** A hard-edged block, red left and blue right, on a transparent ground. */
    public static Bitmap cutOut() {
        // Starts fully transparent; the first clip fills x and y 15 to 84 with red, and the second
        // clip intersects it to x 50 to 84, so red covers x 15 to 49 and blue x 50 to 84, with
        // hard edges.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.clipRect(15, 15, 85, 85);
        c.drawColor(RED);
        c.clipRect(50, 15, 85, 85);
        c.drawColor(BLUE);
        return b;
    }

    /** Opens the editor as the eraser's done does, and waits for the edged photo. */
    private void start() throws Exception {
        // The editor reads both the result and the original from this shared cache, so both must
        // be set before the activity is built.
        BitmapCache.getInstance().setResultBitmap(cutOut());
        BitmapCache.getInstance().setOriginalBitmap(cutOut());
        activity = Robolectric.buildActivity(PhotoSuitActivity.class, new Intent()).setup().get();
        // tools holds the strip's buttons; their child indices are the tool numbers the tests pass
        // to tool.
        tools = activity.findViewById(R.id.bottom_button_view).findViewById(R.id.ln_container_in_scroll);
        waitFor(() -> photo() != null && frame() != null);
    }

    /**
     * Each round advances 100 ms of looper time, checks, then sleeps 50 ms so background threads
     * can post; after 200 rounds it fails. With a condition that is always true it simply runs one
     * 100 ms idle.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail();
    }

    static Bitmap bitmapOf(Drawable d) {
        // Null when the drawable is missing or is not bitmap-backed, which lets waitFor conditions
        // test for a loaded picture.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private Bitmap photo() {
        return bitmapOf(((ImageView) activity.findViewById(R.id.srcImageView)).getDrawable());
    }

    private Bitmap frame() {
        return bitmapOf(activity.findViewById(R.id.dstImageView).getBackground());
    }

    private Bitmap asset(String path) throws Exception {
        return BitmapFactory.decodeStream(activity.getAssets().open(path));
    }

    private View panel() {
        return ((ViewGroup) activity.findViewById(R.id.framelayout)).getChildAt(0);
    }

    private void tool(int i) throws Exception {
        tools.getChildAt(i).performClick();
        waitFor(() -> true);
    }

    private Fragment shown(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A user's tap-and-release on the slider at that fraction of its track. */
    public static void slide(SeekBar bar, float fraction) {
        // Maps the fraction onto the track between the paddings; a width of 200 with paddings of
        // 10 puts 0.5 at 10 + 0.5 × 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Down then up at the same point, so the progress jumps there and the release handler
        // runs.
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    /**
     * A single move event carries the whole offset.
     */
    static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static Bitmap render(View v) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The picture save and preview capture. */
    private Bitmap composed() {
        return render(activity.findViewById(R.id.mainRelView));
    }

    /** Each thread that draws the composition from now on. */
    private Set<Thread> drawingThreads() {
        // A concurrent set, because draws recorded from other threads may land while the test
        // thread reads it.
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        ((ViewGroup) activity.findViewById(R.id.mainRelView)).addView(new View(activity) {
            @Override
            public void draw(Canvas canvas) {
                threads.add(Thread.currentThread());
                super.draw(canvas);
            }
        }, 10, 10);
        // Lets the probe be laid out before the caller acts.
        shadowOf(Looper.getMainLooper()).idle();
        return threads;
    }

    @Test
    public void cutOutShowsWithSoftEdgeUnderFirstBackground_resetShowsItAgain() throws Exception {
        start();
        assertTrue(frame().sameAs(asset("bg/bg_01.png")));
        Bitmap edged = photo();
        // The edged photo on screen is the very bitmap the cache holds, not a copy.
        assertSame(edged, BitmapCache.getInstance().getBitmap());
        // Textured with the cut-out itself; the edge soft, the ground clear.
        assertEquals(RED, edged.getPixel(40, 50));
        assertEquals(BLUE, edged.getPixel(60, 50));
        int soft = 0;
        // Counts pixels on row 50 whose alpha is strictly between 0 and 255 (alpha % 255 is 0 only
        // for 0 and 255); more than four shows a softened edge.
        for (int x = 0; x < 100; x++) soft += Color.alpha(edged.getPixel(x, 50)) % 255 > 0 ? 1 : 0;
        assertTrue(soft > 4);
        assertEquals(0, edged.getPixel(3, 3));
        // Dragged into the background's window, it shows there.
        View main = activity.findViewById(R.id.mainRelView);
        int cx = main.getWidth() / 2, cy = main.getHeight() * 2 / 5;
        // The drag starts inside the photo and moves it by (cx − 50, cy − 50), after which the red
        // half must show just left of (cx, cy) while the corner still shows the background.
        drag(main, 10, 10, cx - 50, cy - 50);
        assertEquals(RED, composed().getPixel(cx - 10, cy));
        assertEquals(asset("bg/bg_01.png").getPixel(0, 0), composed().getPixel(2, 2));

        // An immutable copy taken before adjusting, to compare against after the reset.
        Bitmap copy = edged.copy(Bitmap.Config.ARGB_8888, false);
        tool(3);
        slide(panel().findViewById(R.id.seekbar), 1f);
        assertFalse(photo().sameAs(copy));
        activity.findViewById(R.id.resetIcon).performClick();
        Bitmap adjusted = photo();
        // Reset replaces the bitmap asynchronously, so this waits for a new object before
        // comparing.
        waitFor(() -> photo() != adjusted);
        assertTrue(photo().sameAs(copy));
    }

    @Test
    public void backgroundStrip_assetAndDownloadedSuitBecomeBackground_landscapeTurnsTools() throws Exception {
        start();
        tool(0);
        ((ViewGroup) panel().findViewById(R.id.ln_container_in_scroll)).getChildAt(1).performClick();
        Bitmap landscape = asset("bg/bg_02.png");
        // A landscape background is turned upright, so the frame's width equals the asset's
        // height, and the tool buttons turn 90 degrees with it.
        waitFor(() -> frame().getWidth() == landscape.getHeight() && tools.getChildAt(0).getRotation() == 90f);
        // The asset's top-left pixel ends up at the frame's top-right, as a quarter turn clockwise
        // places it.
        assertEquals(landscape.getPixel(0, 0), frame().getPixel(frame().getWidth() - 1, 0));
        assertEquals(90f, activity.findViewById(R.id.saveIcon).getRotation(), 0f);

        try (LocalServer server = new LocalServer()) {
            AppPrefs.getInstance().setBgFilePath("bg.txt");
            AppPrefs.getInstance().setBgRootPath(server.base + "suits");
            GridView grid = openChooser();
            // A leftover file with the download's name must not stop the download; the frame must
            // still match the downloaded content.
            new File(activity.getFilesDir(), "Formalformal1.png").createNewFile();   // left by a failed download
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            // 300 is the width of the suit served for this test.
            waitFor(() -> frame().getWidth() == 300);
        }
        assertNull(shown("myfragment"));
        File suit = new File(activity.getFilesDir(), "Formalformal1.png");
        assertTrue(frame().sameAs(BitmapFactory.decodeFile(suit.getPath())));
        openChooser();
        activity.onBackPressed();
        // Back closes the chooser fragment rather than leaving the editor.
        waitFor(() -> shown("myfragment") == null);
    }

    private GridView openChooser() throws Exception {
        panel().findViewById(R.id.staticIcon).performClick();
        waitFor(() -> activity.findViewById(R.id.gridView_suitchild) != null
                && ((GridView) activity.findViewById(R.id.gridView_suitchild)).getChildCount() > 0);
        return activity.findViewById(R.id.gridView_suitchild);
    }

    @Test
    public void aPanelOpenedWhileTheLastOneHidesStaysOpen() throws Exception {
        start();
        tool(0);
        // Back starts hiding the backgrounds panel, and the opacity panel is opened before that
        // hiding ends.
        activity.onBackPressed();
        tools.getChildAt(1).performClick();
        waitFor(() -> true);
        // Two seconds is enough looper time for any hide animation to finish; the new panel must
        // remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(panel().findViewById(R.id.photoSeekbar));
    }

    @Test
    public void opacitySetsPhotoAndFrameAlpha() throws Exception {
        start();
        tool(1);
        SeekBar photoBar = panel().findViewById(R.id.photoSeekbar), frameBar = panel().findViewById(R.id.frameSeekBar);
        slide(photoBar, 0.5f);
        slide(frameBar, 0.2f);
        // Alpha is progress divided by 255, so a full bar of 255 gives 1.0.
        assertEquals(photoBar.getProgress() / 255f, activity.findViewById(R.id.srcImageView).getAlpha(), 1e-4);
        assertEquals(frameBar.getProgress() / 255f, activity.findViewById(R.id.dstImageView).getAlpha(), 1e-4);
    }

    @Test
    public void eachAdjustmentChangesThePhotoOnRelease() throws Exception {
        // A fresh start for each tool, so each adjustment is measured from the unadjusted cut-out.
        for (int t = 3; t <= 7; t++) {
            start();
            Bitmap before = photo().copy(Bitmap.Config.ARGB_8888, false);
            tool(t);
            slide(panel().findViewById(R.id.seekbar), 1f);
            assertFalse("tool " + t, photo().sameAs(before));
            // The adjusted bitmap is also written back to the cache.
            assertSame(photo(), BitmapCache.getInstance().getBitmap());
        }
    }

    @Test
    public void stickerAndTextAddMovableStickers() throws Exception {
        View stickers;
        int x, y;
        try (LocalServer server = new LocalServer()) {
            AppPrefs.getInstance().setAltFilePath("sticker.txt");
            AppPrefs.getInstance().setAltRootPath(server.base + "stickers");
            start();
            stickers = activity.findViewById(R.id.customStickerView);
            x = stickers.getWidth() / 2;
            y = stickers.getHeight() / 2;
            tool(8);
            // The sticker chooser is a GridView fragment tagged "myfragment"; its children appear
            // once the sticker list is loaded.
            waitFor(() -> shown("myfragment") != null && ((GridView) shown("myfragment").getView()).getChildCount() > 0);
            GridView grid = (GridView) shown("myfragment").getView();
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            // The chosen sticker is placed at the view's centre.
            waitFor(() -> render(stickers).getPixel(x, y) != 0);
        }
        assertNull(shown("myfragment"));
        // Dragging from the centre by half the width moves the sticker there, leaving the centre
        // clear.
        drag(activity.findViewById(R.id.mainRelView), x, y, -x / 2, 0);
        assertEquals(0, render(stickers).getPixel(x, y));
        assertNotEquals(0, render(stickers).getPixel(x / 2, y));

        Bitmap before = render(stickers);
        tool(9);
        // The text tool shows a dialog fragment tagged "addtext"; confirming adds a sticker with
        // the typed text.
        Dialog dialog = ((DialogFragment) shown("addtext")).getDialog();
        ((EditText) dialog.findViewById(R.id.txt_yourName)).setText("Hello");
        dialog.findViewById(R.id.okk).performClick();
        waitFor(() -> !render(stickers).sameAs(before));
    }

    @Test
    public void previewShowsCompositionWithoutStickerBorders_backClosesIt() throws Exception {
        start();
        ((CustomStickerView) activity.findViewById(R.id.customStickerView)).addTextSticker("Hi");
        Bitmap withBorders = composed();
        Set<Thread> drawing = drawingThreads();
        tool(2);
        waitFor(() -> shown("myfragment") != null && shown("myfragment").getView() != null);
        Bitmap preview = bitmapOf(((ImageView) shown("myfragment").getView().findViewById(R.id.imageview)).getDrawable());
        // The preview equals the composition as drawn now and differs from the bordered one, so
        // borders are hidden while capturing.
        assertTrue(preview.sameAs(composed()));
        assertFalse(preview.sameAs(withBorders));
        // Every draw of the composition happened on the test's main thread.
        assertEquals(Collections.singleton(Thread.currentThread()), drawing);
        activity.onBackPressed();
        waitFor(() -> shown("myfragment") == null);
        // Closing the preview recycles its bitmap, so the fragment owns it.
        assertTrue(preview.isRecycled());
    }

    @Test
    public void saveWritesCompositionAndOpensFinal() throws Exception {
        start();
        Set<Thread> drawing = drawingThreads();
        activity.findViewById(R.id.saveIcon).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Saving drew the composition only on the main thread.
        assertEquals(Collections.singleton(Thread.currentThread()), drawing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("imageextrapath");
        // Saved files go to the background directory, the same one whose files MainActivity's
        // slider lists.
        assertTrue(path.startsWith(BitmapSaver.getBackgroundDir(activity).getPath()));
        assertTrue(BitmapFactory.decodeFile(path).sameAs(composed()));
    }
}
