/*
 * Robolectric tests for FinalActivity, the screen opened with a saved picture's path in the
 * "imageextrapath" extra: it shows that picture and its path, shares it, lists promoted apps and
 * reports share failures as toast-like texts that ShareApps.click collects. Each test builds the
 * activity through open, most of them after ShareApps.savePicture has returned a path. The promo
 * test points AppPrefs at a LocalServer and checks that MainActivity's grid keeps its own list and
 * referrer after FinalActivity has loaded a different one. Grid adapters and opened links arrive
 * from background work, so the helpers poll with real sleeps and drain the main looper between
 * checks.
 */
package com.bramerel.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mountain.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.frames.AppHelper;
import app.frames.AppPrefs;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

    /**
     * Runs the full create, start and resume sequence with the path as the extra; a null path, as
     * in withoutImagePathEveryShareSaysSo, still puts the key, with a null value.
     */
    private static FinalActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class);
        intent.putExtra("imageextrapath", path);
        return Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
    }

    @Test
    public void showsSavedImageByContentUriAndItsPath() {
        String path = ShareApps.savePicture();
        FinalActivity activity = open(path);

        // The casts require the ImageView to hold a BitmapDrawable; any other drawable type fails
        // this test with ClassCastException rather than an assertion.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.savedImgView))
                .getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(0xFFFF0000, shown.getPixel(5, 5));
        // The path label must show the same string that was passed in, not a rewritten form of it.
        assertEquals(path, ((TextView) activity.findViewById(R.id.saveImgpath)).getText().toString());
    }

    @Test
    public void sharesToChooserAndInstalledApps() throws Exception {
        ShareApps.install();
        String path = ShareApps.savePicture();

        // The share buttons' expected intents are checked inside ShareApps.assertSharesTo; install
        // runs first so the targets it sets up exist when the activity starts.
        ShareApps.assertSharesTo(open(path), path);
    }

    /** Waits for the grid's adapter, then returns the names it shows. */
    private static Set<String> names(GridView grid) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; the sleep lets the loading thread run
        // and idle() runs what it posted, such as setting the adapter. If none arrives,
        // getAdapter() below returns null and the test fails with NullPointerException.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A set, so the comparison ignores the grid's order and collapses duplicate names.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((AppHelper.AppEntry) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** Taps the grid's first app; asserts the link that opens: its store link with this referrer. */
    private static void tapFirstOpensLink(Activity activity, GridView grid, String referrer)
            throws InterruptedException {
        // Read before the click, because the expected link is built from this entry's redirectUrl.
        AppHelper.AppEntry first = (AppHelper.AppEntry) grid.getAdapter().getItem(0);
        grid.performItemClick(null, 0, 0);
        Intent view = null;
        // The link opens only after asynchronous resolution, so this polls for up to ten seconds;
        // a null result fails at the getAction call below.
        for (int i = 0; i < 200 && view == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            view = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The referrer value is percent-encoded, %3D for '=' and %26 for '&'. For referrer "Photo
        // Frames_from_FinalActivity" the link ends "&referrer=utm_source%3DPhoto
        // Frames_from_FinalActivity%26utm_medium%3Dicon%26utm_content%3DPhoto
        // Frames_from_FinalActivity", the space left unencoded.
        assertEquals(first.redirectUrl + "&referrer=utm_source%3D" + referrer + "%26utm_medium%3Dicon"
                + "%26utm_content%3D" + referrer, view.getData().toString());
    }

    @Test
    public void promoGridFromSecondUrlAfterHomeList() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The main URL feeds the home grid and the second promo URL feeds FinalActivity's
            // grid; both must be set before either activity is built.
            AppPrefs.getInstance().setMainUrl(server.base + "apps/main.json");
            AppPrefs.getInstance().setSecondPromoUrl(server.base + "apps/second.json");
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            GridView homeGrid = (GridView) home.findViewById(R.id.gridView);
            Set<String> homeList = new HashSet<>(Arrays.asList("Sample Camera", "Sample Collage", "Sample Stickers"));
            assertEquals(homeList, names(homeGrid));

            FinalActivity activity = open(ShareApps.savePicture());
            GridView grid = (GridView) activity.findViewById(R.id.gridview);
            // Two of the three home names, so this grid is loaded from second.json rather than
            // reusing the home list.
            assertEquals(new HashSet<>(Arrays.asList("Sample Collage", "Sample Stickers")), names(grid));
            tapFirstOpensLink(activity, grid, "Photo Frames_from_FinalActivity");

            // back home: its grid still shows the home list, and a tap opens from it
            assertEquals(homeList, names(homeGrid));
            // A tap on the home grid must still carry MainActivity's referrer after FinalActivity
            // has loaded its own list.
            tapFirstOpensLink(home, homeGrid, "Photo Frames_from_MainActivity");
        }
    }

    @Test
    public void withoutImagePathEveryShareSaysSo() throws Exception {
        ShareApps.install();
        FinalActivity activity = open(null);

        assertNull(((ImageView) activity.findViewById(R.id.savedImgView)).getDrawable());
        // ShareApps.click returns one text per button, in the order given, so all four buttons
        // must report the missing image the same way.
        assertArrayEquals(new Object[]{"Unable to load Image", "Unable to load Image",
                        "Unable to load Image", "Unable to load Image"},
                ShareApps.click(activity, R.id.allshare, R.id.facebookshare, R.id.instagram, R.id.whatsappshare));
    }

    @Test
    public void sharesToMissingAppsSaySo() {
        // With checkActivities(true), starting an intent that no installed activity resolves
        // throws ActivityNotFoundException; this test does not call ShareApps.install, so the
        // three named targets resolve to nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FinalActivity activity = open(ShareApps.savePicture());

        assertArrayEquals(new Object[]{"Facebook not installed", "Instagram app not installed",
                        "Whatsapp have not been installed...Please install."},
                ShareApps.click(activity, R.id.facebookshare, R.id.instagram, R.id.whatsappshare));
    }
}
