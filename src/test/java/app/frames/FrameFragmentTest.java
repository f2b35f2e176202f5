/*
 * Checks FrameFragment, the suit chooser, inside a bare Activity that holds a frag_container
 * layout. screen() builds that activity, stores the last read day and a cached list, and sets the
 * list's file path. open() swaps in a new fragment on each call, so every call rereads that state.
 * The tabs come back as one string of titles, each followed by a space. While a LocalServer is
 * running, the downloaded list's tabs are Formal and Casual and its images load from the server.
 */
package app.frames;

import static com.bramerel.frame.PhotoSuitActivityTest.waitFor;
import static org.junit.Assert.*;

import android.app.*;
import android.content.SharedPreferences;
import android.view.*;
import android.widget.*;

import com.mountain.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import testsupport.LocalServer;

/** The suit chooser: its list from storage, cached for the day, and its grids without ads. */
@RunWith(RobolectricTestRunner.class)
public class FrameFragmentTest {
    /**
     * Two pages, A and B, each with one image.
     */
    private static final String TWO_PAGES = "{\"total_page\":2,\"files\":{\"1\":\"A\",\"2\":\"B\"},"
            + "\"details\":{\"A\":[\"a.png\"],\"B\":[\"b.png\"]}}";
    private static final int TODAY = Calendar.getInstance().get(Calendar.YEAR) * 1000
            + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    private Activity activity;

    /** A screen whose list was last read on the given day, with the given cached list (or none). */
    private void screen(int day, String cached) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The fragment is added into this id, so the container must exist before open().
        container.setId(R.id.frag_container);
        activity.setContentView(container);
        prefs().edit().putInt("bggreadingdate", day).commit();
        if (cached != null) Files.write(cache().toPath(), cached.getBytes());
        // The list file name is set in AppPrefs before the fragment starts.
        AppPrefs.getInstance().setBgFilePath("bg.txt");
    }

    private SharedPreferences prefs() {
        // Same preference file name as in FrameFragment2Test; here the key is bggreadingdate.
        return activity.getSharedPreferences("prefnamephotfssss", 0);
    }

    private File cache() {
        return new File(activity.getFilesDir(), "bggfi");
    }

    private void open() throws Exception {
        Fragment old = activity.getFragmentManager().findFragmentByTag("f");
        // Removing the previous fragment by tag lets each open() build a fresh one; commitNow()
        // runs both steps at once rather than on a later loop pass.
        if (old != null) activity.getFragmentManager().beginTransaction().remove(old).commitNow();
        activity.getFragmentManager().beginTransaction().add(R.id.frag_container,
                FrameFragment.newInstance(null), "f").commitNow();
        waitFor(() -> true);
    }

    private String tabs() {
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mTabs)).getChildAt(0);
        String titles = "";
        // Titles are joined with a trailing space, e.g. "A B ".
        for (int i = 0; i < strip.getChildCount(); i++) titles += ((TextView) strip.getChildAt(i)).getText() + " ";
        return titles;
    }

    @Test
    public void listIsDownloadedOncePerDay_offlineTheCachedOneShows() throws Exception {
        // Yesterday's day with no server running: the fetch fails and the cached list shows.
        screen(TODAY - 1, TWO_PAGES);
        open();
        assertEquals("A B ", tabs());
        try (LocalServer server = new LocalServer()) {
            // With today's day there is no fetch, so the served list must not appear even after
            // the sleep below gives one time to land.
            prefs().edit().putInt("bggreadingdate", TODAY).commit();
            open();
            Thread.sleep(500);
            waitFor(() -> true);
            assertEquals("A B ", tabs());

            // Back to yesterday with the server up, so the new list replaces the tabs.
            prefs().edit().putInt("bggreadingdate", TODAY - 1).commit();
            open();
            waitFor(() -> tabs().equals("Formal Casual "));
        }
        // The download stores today and writes the list into the cache.
        assertEquals(TODAY, prefs().getInt("bggreadingdate", 0));
        assertTrue(new String(Files.readAllBytes(cache().toPath())).contains("formal2.png"));
    }

    @Test
    public void listParsing_onePageShowsItsTab_brokenListIsFetchedAgainNextTime() throws Exception {
        // One page parses to one tab and keeps the stored day.
        screen(TODAY, "{\"total_page\":1,\"files\":{\"1\":\"A\"},\"details\":{\"A\":[\"a.png\"]}}");
        open();
        assertEquals("A ", tabs());
        assertEquals(TODAY, prefs().getInt("bggreadingdate", 0));

        // Renaming B to C in details leaves page 2 without images, so the list is broken and the
        // day goes back to 0.
        Files.write(cache().toPath(), TWO_PAGES.replace("\"B\":", "\"C\":").getBytes());
        open();
        assertEquals(0, prefs().getInt("bggreadingdate", -1));
    }

    @Test
    public void gridWithoutAdsHoldsJustThePageFiles() throws Exception {
        try (LocalServer server = new LocalServer()) {
            screen(0, null);
            // Images are fetched from under the server's suits path.
            AppPrefs.getInstance().setBgRootPath(server.base + "suits");
            open();
            // Waits for both cells to exist and for the second cell's image to load.
            waitFor(() -> grid() != null && grid().getChildCount() == 2
                    && ((ImageView) grid().getChildAt(1).findViewById(R.id.imageview)).getDrawable() != null);
            FrameFragment.ImageAdapter cells = (FrameFragment.ImageAdapter) grid().getAdapter();
            assertEquals(2, cells.getCount());
            assertEquals("Formal/formal1.png", cells.getFrame(0).imagePath);
            assertEquals("Formal/formal2.png", cells.getFrame(1).imagePath);
            // With no ads, the first cell's ad icon stays hidden.
            assertEquals(View.GONE, grid().getChildAt(0).findViewById(R.id.ad_icon).getVisibility());
        }
    }

    private GridView grid() {
        return activity.findViewById(R.id.gridView_suitchild);
    }
}
