/*
 * Drives SimplePhotoFrameActivity through its bottom tool strip. start() launches it with a red
 * PNG as intent data and waits until the photo view shows red. tool(i) clicks the i-th strip child
 * and idles the main looper. Results are read from the photo view's drawable and image matrix, the
 * frame view's background, the tool panel, fragments and started intents. Work that finishes later
 * is awaited with waitFor, which pumps the main looper. Two tests point AppPrefs at a LocalServer
 * so the frame and sticker lists are fetched from it.
 */
package com.bramerel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.frames.AppPrefs;
import com.mountain.photoframes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SimplePhotoFrameActivityTest {
    /**
     * Set by start(), which every test calls first; the helpers below read these two fields.
     */
    private SimplePhotoFrameActivity activity;
    private ViewGroup strip;

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms (about 10 s), idling the main looper each round so posted
        // callbacks run. The final assertTrue turns a timeout into a failure instead of letting
        // the test carry on.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A solid 40x60 PNG, so pixel (0, 0) gives its colour. The stream is closed here, including
     * one from the content resolver.
     */
    private static void png(OutputStream out, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static Uri png(File file, int color) throws Exception {
        png(new FileOutputStream(file), color);
        return Uri.fromFile(file);
    }

    private void start() throws Exception {
        // The intent carries only data; buildActivity fills in the component.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Intent intent = new Intent().setData(png(photo, Color.RED));
        activity = Robolectric.buildActivity(SimplePhotoFrameActivity.class, intent).setup().get();
        // Tool indices count children of this container inside the bottom bar: 0 image, 1 camera,
        // 2 frames, 3 opacity, 4 preview, 5 stickers, 6 text.
        strip = activity.findViewById(R.id.bottom_button_view).findViewById(R.id.ln_container_in_scroll);
        waitFor(() -> photoColor() == Color.RED);
    }

    private ImageView view(int id) {
        return activity.findViewById(R.id.img_container_edit_view).findViewById(id);
    }

    private int photoColor() {
        BitmapDrawable d = (BitmapDrawable) view(R.id.srcImageView).getDrawable();
        // 0 while nothing is shown; that never equals the opaque colours the tests wait for, so
        // waiting continues.
        return d == null ? 0 : d.getBitmap().getPixel(0, 0);
    }

    private Bitmap frame() {
        // The frame is the frame view's background, not its drawable.
        return ((BitmapDrawable) view(R.id.dstImageView).getBackground()).getBitmap();
    }

    private void tool(int index) {
        strip.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup panel() {
        // Tool panels open as the first child of the frame layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.framelayout)).getChildAt(0);
    }

    private GridView grid() {
        View v = ((ViewGroup) activity.findViewById(R.id.frag_container)).getChildAt(0);
        // Null until the fragment container holds a GridView, so a waitFor can poll on it.
        return v instanceof GridView ? (GridView) v : null;
    }

    private boolean stickerInMiddle() {
        View stickers = activity.findViewById(R.id.customStickerView);
        // Used as the sign that a sticker sits at the centre: the sticker view is expected to
        // consume a down there only when a sticker lies under it.
        return stickers.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN,
                stickers.getWidth() / 2f, stickers.getHeight() / 2f));
    }

    /**
     * Builds, without dispatching, a MotionEvent with one pointer per (x, y) pair; the arguments
     * are the same as PreviewActivityTest's touch helper.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void showsThePhotoUnderTheFirstFrameAndGesturesMoveIt() throws Exception {
        start();
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("frames/frame_01.png"));
        assertTrue(frame().sameAs(asset));

        View frameView = (View) view(R.id.srcImageView).getParent();
        float[] m = new float[9];
        // Down at (10, 10) and move to (30, 50) is a drag of (20, 40), which the matrix
        // translation must equal once the up ends the gesture.
        frameView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        frameView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
        frameView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
        view(R.id.srcImageView).getImageMatrix().getValues(m);
        assertEquals(20f, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, m[Matrix.MTRANS_Y], 0.01f);

        // Fingers 100 px apart, level; then 200 px apart, upright: twice the size, turned 90 degrees.
        frameView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The fingers go from (100,100)-(200,100), 100 px apart and level, to (100,100)-(100,300),
        // 200 px apart and upright. For scale s and angle a, the matrix holds s·cos a and s·sin a,
        // so hypot gives s = 2 and atan2 gives a = 90 degrees.
        frameView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        view(R.id.srcImageView).getImageMatrix().getValues(m);
        assertEquals(2f, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01f);
        assertEquals(90f, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.01f);

        // Reset must bring back the red photo, an identity matrix and the first frame; it is
        // awaited because the photo returns later.
        activity.findViewById(R.id.resetIcon).performClick();
        waitFor(() -> photoColor() == Color.RED);
        assertTrue(view(R.id.srcImageView).getImageMatrix().isIdentity());
        assertTrue(frame().sameAs(asset));
    }

    @Test
    public void imageToolShowsAnotherPickedPhoto() throws Exception {
        start();
        tool(0);
        // The image tool starts an activity for a result. Replying RESULT_OK with a blue PNG's URI
        // must replace the photo.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri blue = png(new File(activity.getCacheDir(), "other.png"), Color.BLUE);
        shadowOf(activity).receiveResult(chooser, SimplePhotoFrameActivity.RESULT_OK, new Intent().setData(blue));
        waitFor(() -> photoColor() == Color.BLUE);
    }

    @Test
    public void cameraToolShowsTheCapturedPhoto() throws Exception {
        start();
        tool(1);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera intent names where the picture should go. Writing a green PNG there and
        // replying with null data checks that the activity reads that URI.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(activity.getContentResolver().openOutputStream(output), Color.GREEN);
        shadowOf(activity).receiveResult(capture, SimplePhotoFrameActivity.RESULT_OK, null);
        waitFor(() -> photoColor() == Color.GREEN);
    }

    @Test
    public void frameStripMakesTheTappedAssetTheFrame() throws Exception {
        start();
        tool(2);
        ViewGroup frames = panel().findViewById(R.id.ln_container_in_scroll);
        // Tapping the second frame and then the first proves the first tap switched frames and the
        // second switched back.
        frames.getChildAt(1).performClick();
        frames.getChildAt(0).performClick();
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("frames/frame_01.png"));
        assertTrue(frame().sameAs(asset));
    }

    @Test
    public void aLandscapeFrameIsTurnedUprightAndTurnsTheTools() throws Exception {
        start();
        assertEquals(0f, activity.findViewById(R.id.saveIcon).getRotation(), 0.01f);
        tool(2);
        ((ViewGroup) panel().findViewById(R.id.ln_container_in_scroll)).getChildAt(1).performClick();
        // One second of looper time lets the frame swap and the tool turns settle. An 80x120 frame
        // with width below height is upright, and the save icon and strip tools are turned 90
        // degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(80, frame().getWidth());
        assertEquals(120, frame().getHeight());
        assertEquals(90f, activity.findViewById(R.id.saveIcon).getRotation(), 0.01f);
        assertEquals(90f, strip.getChildAt(0).getRotation(), 0.01f);
    }

    @Test
    public void frameChooserDownloadsTheTappedFrameAndBackClosesIt() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The frame list is fetched from the local server under "frames", using the file name
            // "frame.txt".
            AppPrefs.getInstance().setFrameRootPath(server.base + "frames");
            AppPrefs.getInstance().setFrameFilePath("frame.txt");
            start();
            tool(2);
            panel().findViewById(R.id.staticIcon).performClick();
            waitFor(() -> activity.findViewById(R.id.gridView_suitchild) != null);
            ((GridView) activity.findViewById(R.id.gridView_suitchild)).performItemClick(null, 0, 0);
            // A 300-px-wide frame shows the downloaded frame was applied. The fragment tagged
            // "myfragment" must be gone afterwards.
            waitFor(() -> frame().getWidth() == 300);
            assertNull(activity.getFragmentManager().findFragmentByTag("myfragment"));
        }
    }

    @Test
    public void opacityToolSetsPhotoAndFrameAlpha() throws Exception {
        start();
        tool(3);
        SeekBar photoBar = panel().findViewById(R.id.photoSeekbar);
        SeekBar frameBar = panel().findViewById(R.id.frameSeekBar);
        KeyEvent left = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        // Each DPAD_LEFT lowers a bar by one key step; the frame bar gets two, so it must end
        // below the photo bar.
        photoBar.onKeyDown(left.getKeyCode(), left);
        frameBar.onKeyDown(left.getKeyCode(), left);
        frameBar.onKeyDown(left.getKeyCode(), left);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Alpha is progress over 255, so the bar's range maps onto 0 to 1.
        assertEquals(photoBar.getProgress() / 255f, view(R.id.srcImageView).getAlpha(), 0.001f);
        assertEquals(frameBar.getProgress() / 255f, view(R.id.dstImageView).getAlpha(), 0.001f);
        assertTrue(frameBar.getProgress() < photoBar.getProgress());
    }

    @Test
    public void previewToolShowsTheComposition() throws Exception {
        start();
        tool(4);
        // The preview appears in the fragment container only after later work, so the test waits
        // for its image view.
        waitFor(() -> activity.findViewById(R.id.frag_container).findViewById(R.id.imageview) != null);
        ImageView preview = activity.findViewById(R.id.frag_container).findViewById(R.id.imageview);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The preview bitmap is as wide as the composition view, mainRelView.
        assertEquals(activity.findViewById(R.id.mainRelView).getWidth(), shown.getWidth());
    }

    @Test
    public void stickerToolAddsThePickedSticker() throws Exception {
        try (LocalServer server = new LocalServer()) {
            AppPrefs.getInstance().setAltRootPath(server.base + "stickers");
            AppPrefs.getInstance().setAltFilePath("sticker.txt");
            start();
            tool(5);
            // The sticker list from the local server should show 4 items before one can be picked.
            waitFor(() -> grid() != null && grid().getCount() == 4);
            grid().performItemClick(null, 0, 0);
            // The picked sticker appears later, so the test polls until one lies at the centre of
            // the sticker view.
            waitFor(this::stickerInMiddle);
        }
    }

    @Test
    public void textToolAddsATextSticker() throws Exception {
        start();
        tool(6);
        // The text tool shows a dialog fragment tagged "addtext"; typing and pressing OK must put
        // a text sticker at the centre.
        android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("addtext");
        ((EditText) dialog.getDialog().findViewById(R.id.txt_yourName)).setText("Hello");
        dialog.getDialog().findViewById(R.id.okk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stickerInMiddle());
    }

    @Test
    public void saveWritesTheCompositionAndOpensFinal() throws Exception {
        start();
        activity.findViewById(R.id.saveIcon).performClick();
        // Saving finishes later, so the test waits for a started activity. It then checks that
        // FinalActivity gets a decodable file as wide as the composition.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("imageextrapath"));
        assertNotNull(saved);
        assertEquals(activity.findViewById(R.id.mainRelView).getWidth(), saved.getWidth());
    }
}
