/*
 * Exercises EraserView directly, attached to a bare Robolectric Activity, using the touch and wait
 * helpers from FeatureEraserActivityTest. Each test gets a fresh view with a zero cursor offset
 * and a history listener that copies the undo and redo levels into fields. image() loads a striped
 * picture and switches to the magic wand, and wand() then releases a touch and waits for the fill.
 * Results are read back as alpha values from a copy of the mask, where 255 means kept and 0 means
 * cleared. The last test instead goes through FeatureEraserActivity to check how a picked image is
 * sized.
 */
package app.eraser;

import static com.bramerel.frame.FeatureEraserActivityTest.open;
import static com.bramerel.frame.FeatureEraserActivityTest.touch;
import static com.bramerel.frame.FeatureEraserActivityTest.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bramerel.frame.FeatureEraserActivity;
import com.mountain.photoframes.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The magic wand's colour rules and history on an unscaled mask; the eraser's load fitting. */
@RunWith(RobolectricTestRunner.class)
public class EraserViewTest {
    private EraserView view;
    /**
     * Last undo level the view reported; tests compare it with the number of strokes and fills
     * made.
     */
    private int undoCount;
    private int redoCount;

    @Before
    public void setUp() {
        view = new EraserView(Robolectric.buildActivity(Activity.class).setup().get());
        // With a zero offset the cursor works exactly where the event lands, so the x and y passed
        // below are mask coordinates.
        view.setCursorOffsetDp(0);
        view.setHistoryListener(new EraserView.HistoryListener() {
            public void onUndoChanged(boolean status, int level) {
                undoCount = level;
            }

            public void onRedoChanged(boolean status, int level) {
                redoCount = level;
            }
        });
    }

    /** A 10-row image of 10-pixel-wide colour columns. */
    private void image(int... columns) {
        // Each colour becomes a 10-pixel-wide column, so three colours make a 30x10 bitmap with
        // column i at x 10i..10i+9.
        Bitmap b = Bitmap.createBitmap(columns.length * 10, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < 10; y++) {
                b.setPixel(x, y, columns[x / 10]);
            }
        }
        view.setImageBitmap(b);
        view.setMODE(EraserView.MODE_MAGIC_WAND);
        view.setTouchEnabled(true);
    }

    private void wand(int x) throws Exception {
        // Only a release is sent, at row 5, the middle of the 10-row image; the wand acts on
        // ACTION_UP.
        touch(view, MotionEvent.ACTION_UP, x, 5);
        // A null progressDialog marks the fill as done; waitFor fails the test if that takes more
        // than 1000 rounds.
        waitFor(() -> view.progressDialog == null);
    }

    private int alpha(int x) {
        return Color.alpha(view.getMaskCopy().getPixel(x, 5));
    }

    @Test
    public void toleranceIsInclusivePerChannel() throws Exception {
        // The seed is (100,100,100) at x 5. The second column differs by exactly 30 in red and
        // green, and the third by 31 in red alone, so under the starting tolerance the second
        // column must clear and the third must stay.
        image(Color.rgb(100, 100, 100), Color.rgb(130, 70, 100), Color.rgb(131, 100, 100));
        wand(5);
        assertEquals(0, alpha(15));
        assertEquals(255, alpha(25));
        // from the snapshot, a wider tolerance takes the third column too
        view.setTolerance(31);
        view.refillFromSnapshot();
        // The refill is awaited by the dialog hiding, not by the field going null as after a fill.
        waitFor(() -> !view.progressDialog.isShowing());
        assertEquals(0, alpha(25));
    }

    @Test
    public void wandFillsTheTouchedRowsOnly() throws Exception {
        // A black 10x10 picture whose rows 0..4 are then painted white through the clip.
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLACK);
        c.clipRect(0, 0, 10, 5);
        c.drawColor(Color.WHITE);
        view.setImageBitmap(b);
        view.setMODE(EraserView.MODE_MAGIC_WAND);
        view.setTouchEnabled(true);
        // The release at (5, 5) lands on the first black row, so the white row just above must
        // stay while rows 5..9 clear.
        wand(5);
        assertEquals(255, Color.alpha(view.getMaskCopy().getPixel(5, 4)));
        assertEquals(0, Color.alpha(view.getMaskCopy().getPixel(5, 5)));
        assertEquals(0, Color.alpha(view.getMaskCopy().getPixel(5, 9)));
    }

    /** 18 dp is 36 px here; zooming before any size is chosen keeps it. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aTapErasesABrushWideDot() throws Exception {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        view.setImageBitmap(b);
        view.setMODE(EraserView.MODE_ERASE);
        view.setTouchEnabled(true);
        view.setDensity(1f);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        int cleared = 0;
        for (int y = 0; y < 100; y++) {
            // Counts the cleared pixels down column 50, which gives the vertical width of the dot
            // centred at (50, 50).
            cleared += Color.alpha(view.getMaskCopy().getPixel(50, y)) == 0 ? 1 : 0;
        }
        // A delta of 2 accepts 34 to 38 px, leaving room for the brush's edge.
        assertEquals(36, cleared, 2);
    }

    @Test
    public void alphaIgnoredTransparentNeverMatches() throws Exception {
        // The columns are white, half-transparent white, transparent and white; with alpha aside,
        // the second column matches the seed at x 5.
        image(Color.WHITE, 0x80FFFFFF, Color.TRANSPARENT, Color.WHITE);
        wand(5);
        assertEquals(0, alpha(15));
        // The fourth column is white like the seed yet stays, so the fill does not cross the
        // transparent column.
        assertEquals(255, alpha(35));
        assertEquals(1, undoCount);
        // a release on a transparent pixel fills nothing and records nothing
        wand(25);
        assertEquals(255, alpha(35));
        assertEquals(1, undoCount);
    }

    @Test
    public void historyCountsEachStrokeAndFillButNotRefill() throws Exception {
        image(Color.WHITE, Color.WHITE, Color.WHITE);
        view.setMODE(EraserView.MODE_ERASE);
        for (int i = 0; i < 2; i++) {
            // Down at (2, 2) and up at (8, 2), with no move in between, still counts as one stroke
            // on each pass of the loop.
            touch(view, MotionEvent.ACTION_DOWN, 2, 2);
            touch(view, MotionEvent.ACTION_UP, 8, 2);
        }
        assertEquals(2, undoCount);
        view.setMODE(EraserView.MODE_MAGIC_WAND);
        // All three columns are white, so this fill covers the whole image and adds the third
        // level.
        wand(25);
        assertEquals(3, undoCount);
        view.refillFromSnapshot();
        waitFor(() -> !view.progressDialog.isShowing());
        assertEquals(3, undoCount);
        // The refill leaves history alone and keeps the wand as the last change mode; nothing was
        // undone, so redo stays 0.
        assertEquals(EraserView.MODE_MAGIC_WAND, view.getLastChangeMode());
        assertEquals(0, redoCount);
    }

    @Test
    public void loadFitsToScreenLess120dpAndPads() throws Exception {
        // 320x470 screen: a 320x350 box; decoded subsampled, fitted, padded by 40, fitted again
        int[][] cases = { { 1000, 400, 320, 128, 320, 166 }, { 100, 700, 50, 350, 106, 350 } };
        for (int[] c : cases) {
            FeatureEraserActivity activity = open(Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888));
            // The eraser is the second child of main_rel.
            Bitmap mask = ((EraserView) ((ViewGroup) activity.findViewById(R.id.main_rel)).getChildAt(1)).getMaskCopy();
            assertArrayEquals(new int[] { c[2], c[3], c[4], c[5] }, new int[] { FeatureEraserActivity.bitmapWidth,
                    FeatureEraserActivity.bitmapHeight, mask.getWidth(), mask.getHeight() });
        }
        File notImage = File.createTempFile("pick", ".png");
        // Three bytes that do not decode as an image; the activity is expected to finish, which
        // open() also accepts as ready.
        Files.write(notImage.toPath(), new byte[] { 1, 2, 3 });
        assertTrue(open(notImage).isFinishing());
    }
}
