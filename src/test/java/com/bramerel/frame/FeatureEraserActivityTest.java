/*
 * Drives FeatureEraserActivity end to end on a picked test PNG and holds the static helpers that
 * other tests reuse. open() writes a bitmap to the cache directory and starts the activity on it,
 * waitFor() pumps the main looper until a condition holds, and touch() dispatches one event and
 * then draws a frame. start() builds the picture and finds the eraser, and tool() picks a bottom
 * tool by its tag index. Tests read the result as alpha values of the eraser's mask copy and check
 * the buttons, seek bars and zoom listener through the inflated views.
 */
package com.bramerel.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mountain.photoframes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.eraser.BitmapCache;
import app.eraser.EraserView;
import app.eraser.ZoomTouchListener;
import appView.EraseBottomView;
import photoframe.editor.EraseSeekPanel;
import photoframe.editor.MagicSeekPanel;

/**
 * The eraser on a picked 200x100 PNG: white, a black square (40..90 x 30..70), a grey (210)
 * stripe from x 150. On the 320x470 test screen it is fitted to 320x160, padded by 40 and fitted
 * again to 320x192, so a picked point (x, y) sits at (32 + 1.28x, 32 + 1.28y) in the mask: black
 * 83..147 x 70..122, grey from x 224. The cursor works 75 px above the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureEraserActivityTest {
    private FeatureEraserActivity activity;
    private EraserView eraser;
    private ViewGroup main;

    /** Starts the eraser on the picked image and waits until the editor is built. */
    public static FeatureEraserActivity open(Bitmap picked) throws Exception {
        // The same cache file is overwritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the test colours survive the round trip.
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(file);
    }

    public static FeatureEraserActivity open(File file) throws Exception {
        FeatureEraserActivity a = Robolectric.buildActivity(FeatureEraserActivity.class,
                new Intent().setData(Uri.fromFile(file))).setup().get();
        ViewGroup main = a.findViewById(R.id.main_rel);
        // The editor is built once main_rel has its two children; a file that fails to load
        // finishes the activity instead, which also ends the wait.
        waitFor(() -> main.getChildCount() == 2 || a.isFinishing());
        return a;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms looper time plus a 5 ms real sleep, about 5 s of real time,
        // so work on other threads can progress.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    public static void touch(View v, int action, float x, float y) {
        // Event time and down time are 0, with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // a frame: the erase view applies the stroke so far when it draws
        v.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    private void start() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int x = 40; x < 200; x++) {
            // x >= 90 == x >= 150 is true below 90 or from 150 on. The loop therefore runs for
            // black columns 40..89 (rows 30..69) and grey columns 150..199 (all rows); e.g. x 100
            // gives true == false and paints nothing.
            for (int y = x < 150 ? 30 : 0; y < (x < 150 ? 70 : 100) && x >= 90 == x >= 150; y++) {
                b.setPixel(x, y, x < 150 ? Color.BLACK : Color.rgb(210, 210, 210));
            }
        }
        activity = open(b);
        main = activity.findViewById(R.id.main_rel);
        // The second child of main_rel; the first is the view that restore makes visible.
        eraser = (EraserView) main.getChildAt(1);
    }

    private void tool(int index) {
        // Tools are found by an Integer tag: 0 is the wand, 1 erase and 2 restore, as the tests
        // use them.
        activity.findViewById(R.id.bottom_button_view).findViewWithTag(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int alpha(int x, int y) {
        return Color.alpha(eraser.getMaskCopy().getPixel(x, y));
    }

    private void stroke(float x1, float x2, float fingerY) {
        // Sent to the eraser itself, bypassing the window.
        touch(eraser, MotionEvent.ACTION_DOWN, x1, fingerY);
        touch(eraser, MotionEvent.ACTION_MOVE, x2, fingerY);
        touch(eraser, MotionEvent.ACTION_UP, x2, fingerY);
    }

    /**
     * The same drag as a finger gives it: through the window, where the eraser shows as it starts.
     * The tool strip hides under the finger; the picture must stay where it was.
     */
    private void fingerStroke(float x1, float x2, float fingerY) {
        // Window coordinates are the eraser's position plus the wanted view point.
        int[] at = new int[2], during = new int[2];
        eraser.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        // The press goes to the decor view, so it reaches the eraser through the normal dispatch.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + fingerY);
        eraser.getLocationInWindow(during);
        assertArrayEquals(at, during);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + x2, at[1] + fingerY);
        touch(window, MotionEvent.ACTION_UP, at[0] + x2, at[1] + fingerY);
    }

    /** How many rows of the picture (32..160) are cleared anywhere between columns x1 and x2. */
    private int clearedRows(int x1, int x2) {
        int rows = 0;
        for (int y = 32; y < 160; y++) {
            boolean cleared = false;
            // A row counts once, as soon as any column in x1..x2 is cleared.
            for (int x = x1; x <= x2 && !cleared; x++) {
                cleared = alpha(x, y) == 0;
            }
            rows += cleared ? 1 : 0;
        }
        return rows;
    }

    /** The magic wand released on white (58, 96). */
    private void wandOnWhite() throws Exception {
        tool(0);
        // The finger at y 171, less the 75 px offset, works at y 96; (58, 96) maps back to picked
        // (20, 50), which is white.
        touch(eraser, MotionEvent.ACTION_DOWN, 58, 171);
        touch(eraser, MotionEvent.ACTION_UP, 58, 171);
        waitFor(() -> eraser.progressDialog == null);
        assertEquals(0, alpha(58, 96));
    }

    @Test
    public void loadShowsFittedPaddedImageInZoomMode() throws Exception {
        start();
        assertEquals(320, eraser.getMaskCopy().getWidth());
        assertEquals(192, eraser.getMaskCopy().getHeight());
        // (10, 10) lies in the padding, which starts transparent.
        assertEquals(0, alpha(10, 10));
        // (115, 96) maps back to picked (65, 50), inside the black square.
        assertEquals(Color.BLACK, eraser.getMaskCopy().getPixel(115, 96));
        assertEquals(320, ((android.graphics.drawable.BitmapDrawable) activity
                .findViewById(R.id.main_rel_parent).getBackground()).getBitmap().getWidth());
        // The activity loads in zoom mode: the pan and pinch listener sits on main_rel and the
        // eraser has none.
        assertTrue(shadowOf(main).getOnTouchListener() instanceof ZoomTouchListener);
        assertNull(shadowOf(eraser).getOnTouchListener());
    }

    @Test
    public void autoClearsSimilarAreaAndThresholdRefills() throws Exception {
        start();
        wandOnWhite();
        assertTrue(((ViewGroup) activity.findViewById(R.id.framelayout)).getChildAt(0) instanceof EraseSeekPanel);
        assertEquals(255, alpha(115, 96));
        // (250, 96) maps to picked (170, 50), which is grey, 45 from white per channel and outside
        // the starting tolerance.
        assertEquals(255, alpha(250, 96));
        // One fill means undo is on and there is nothing to redo.
        assertTrue(activity.findViewById(R.id.btn_undo_img).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_redo_img).isEnabled());
        // tolerance 70 takes the grey in as well, from the same snapshot
        ((SeekBar) activity.findViewById(R.id.threshold_seekbar)).setProgress(60);
        waitFor(() -> !eraser.progressDialog.isShowing());
        // Tolerance 70 now covers the grey's difference of 45 but not black's 255.
        assertEquals(0, alpha(250, 96));
        assertEquals(255, alpha(115, 96));
    }

    @Test
    public void eraseClearsStrokeWithPanelSizeAndOffset() throws Exception {
        start();
        assertFalse(activity.findViewById(R.id.btn_undo_img).isEnabled());
        tool(1);
        assertTrue(((ViewGroup) activity.findViewById(R.id.framelayout)).getChildAt(0) instanceof MagicSeekPanel);
        // The finger is at y 155, so the cursor works 75 px above at y 80, dragged across the
        // black square from x 90 to 140.
        fingerStroke(90, 140, 80 + 75);
        assertEquals(0, alpha(115, 80));
        // 15 px below the stroke is outside a 20 px brush.
        assertEquals(255, alpha(115, 95));
        // a level band as tall as the brush (20)
        assertEquals(20, clearedRows(90, 140), 2);
        assertTrue(activity.findViewById(R.id.btn_undo_img).isEnabled());
        // brush 40, no offset
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(38);
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(150);
        // With no offset the 40 px brush works at y 110 and reaches 20 px either way, so y 95
        // clears and y 40 does not.
        fingerStroke(90, 140, 110);
        assertEquals(0, alpha(115, 95));
        assertEquals(0, alpha(115, 110));
        assertEquals(255, alpha(115, 40));
    }

    @Test
    public void restorePaintsOriginalBack() throws Exception {
        start();
        wandOnWhite();
        tool(2);
        // Restore shows the original layer under the mask.
        assertEquals(View.VISIBLE, main.getChildAt(0).getVisibility());
        // Drags at y 96 from x 40 to 80, across the area the wand cleared.
        stroke(40, 80, 171);
        assertEquals(Color.WHITE, eraser.getMaskCopy().getPixel(58, 96));
        // (200, 96) is outside the stroke and stays cleared by the wand.
        assertEquals(0, alpha(200, 96));
    }

    @Test
    public void zoomPansAndPinchesAndBrushKeepsScreenSize() throws Exception {
        start();
        View parent = activity.findViewById(R.id.main_rel_parent);
        touch(parent, MotionEvent.ACTION_DOWN, 100, 100);
        touch(parent, MotionEvent.ACTION_MOVE, 130, 120);
        touch(parent, MotionEvent.ACTION_UP, 130, 120);
        // A one-finger drag of (30, 20) pans main_rel by the same amount.
        assertEquals(30f, main.getTranslationX(), 0.01f);
        assertEquals(20f, main.getTranslationY(), 0.01f);
        // Two fingers 100 apart spread to 200 apart, doubling the scale.
        pinch(parent, MotionEvent.ACTION_DOWN, 1, 100, 200);
        pinch(parent, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, 200);
        pinch(parent, MotionEvent.ACTION_MOVE, 2, 50, 250);
        pinch(parent, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 50, 250);
        pinch(parent, MotionEvent.ACTION_UP, 1, 50, 250);
        assertEquals(2f, main.getScaleX(), 0.01f);
        // at scale 2 the 20 px brush covers 10 mask pixels, the 75 px offset 37
        tool(1);
        // Picking the erase tool removes the zoom listener.
        assertNull(shadowOf(main).getOnTouchListener());
        // The finger is 37 mask px below row 96, so the stroke lands on row 96.
        stroke(90, 140, 96 + 37);
        assertEquals(0, alpha(115, 96));
        // 7 px below the stroke, beyond the 5 px half-width of the 10 px brush.
        assertEquals(255, alpha(115, 103));
    }

    private static void pinch(View v, int action, int count, float left, float right) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 and 1; pointer 0 is at left and pointer 1 at right, both at y 100.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? left : right;
            coords[i].y = 100;
        }
        // A multi-pointer obtain with precision 1 and zero for meta, button, device, edge, source
        // and flags.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void backClosesPanelThenCancels() throws Exception {
        start();
        tool(0);
        // The first back closes the open tool panel without finishing.
        activity.onBackPressed();
        // Runs a second of delayed main-thread work so the close completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.framelayout)).getChildCount());
        activity.onBackPressed();
        // The second back finishes with RESULT_CANCELED.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void doneHandsCutOutToSuitEditor() throws Exception {
        start();
        wandOnWhite();
        activity.findViewById(R.id.btn_done).performClick();
        // Done starts PhotoSuitActivity and returns RESULT_OK.
        assertEquals(PhotoSuitActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        // the suit editor's reset reads the cut-out again later: it must still be usable
        Bitmap result = BitmapCache.getInstance().getBitmapEdge();
        assertFalse(result.isRecycled());
        assertEquals(320, result.getWidth());
        assertEquals(160, result.getHeight());
        // (32, 80) maps to picked (20, 50), which is white and cleared by the wand; (104, 80) maps
        // to (65, 50), which is black and kept.
        assertEquals(0, Color.alpha(result.getPixel(32, 80)));
        assertEquals(Color.BLACK, result.getPixel(104, 80));
    }
}
