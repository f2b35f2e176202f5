/*
 * Runs FrameFragment2 inside a bare Activity and checks which frame list it shows and when it
 * downloads one. open() seeds the cached list file and the stored read day, then adds the fragment
 * and idles the main looper. settle() keeps idling while background work finishes. Tabs are read
 * as the titles in the tab strip, and the stored day is checked to tell whether the next open will
 * fetch again. While a LocalServer is running, the fetched list's tabs are Classic and Modern.
 */
package app.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mountain.photoframes.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.LocalServer;

/** The frame list: parsed into tabs, downloaded at most once a day, the cached copy otherwise. */
@RunWith(RobolectricTestRunner.class)
public class FrameFragment2Test {
    /**
     * Two pages: files maps each page number to a tab title, and details maps each title to its
     * image names.
     */
    private static final String CACHED = "{\"total_page\":2,\"files\":{\"1\":\"A\",\"2\":\"B\"},"
            + "\"details\":{\"A\":[\"a.png\"],\"B\":[\"b.png\"]}}";
    /**
     * One number per calendar day, e.g. day 45 of year Y is Y*1000 + 45, so any earlier day
     * compares lower.
     */
    private static final int TODAY = Calendar.getInstance().get(Calendar.YEAR) * 1000
            + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The file the fragment keeps its list in, under the app's files directory.
     */
    private final File cache = new File(app.getFilesDir(), "framefilename");
    private final SharedPreferences prefs = app.getSharedPreferences("prefnamephotfssss", Context.MODE_PRIVATE);
    private ActivityController<Activity> screen;
    private Activity activity;

    private void open(String cached, int lastReadDay) throws Exception {
        if (cached != null) {
            // A null list leaves in place whatever file an earlier open wrote.
            Files.write(cache.toPath(), cached.getBytes(StandardCharsets.UTF_8));
        }
        // commit() writes synchronously, so the fragment reads this day when it starts.
        prefs.edit().putInt("cloudframereadingdate", lastReadDay).commit();
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content,
                FrameFragment2.newInstance(null), "f").commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> tabs() {
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mTabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private void settle(int millis) throws InterruptedException {
        // For 1000 ms this is 50 rounds of a 20 ms sleep, each followed by an idle so that results
        // posted from other threads get handled.
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsOnANewDayAndReadsTheCacheOnTheSameDay() throws Exception {
        try (LocalServer server = new LocalServer()) {
            AppPrefs.getInstance().setFrameFilePath("");   // empty: frame.txt

            // On the same day the cache is shown and left byte for byte as written.
            open(CACHED, TODAY);
            settle(1000);
            assertEquals(Arrays.asList("A", "B"), tabs());
            assertEquals(CACHED, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));

            // A day-of-month value lies far below any year*1000 number, so the stored day counts
            // as stale.
            open(null, Calendar.getInstance().get(Calendar.DATE));   // this date a month ago
            settle(1000);
            assertEquals(Arrays.asList("Classic", "Modern"), tabs());
            // After downloading, today is stored and the cache file holds the fetched list.
            assertEquals(TODAY, prefs.getInt("cloudframereadingdate", -1));
            assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("modern2.png"));
        }
    }

    @Test
    public void offlineShowsTheCachedListAndRetriesNextTime() throws Exception {
        // With day 0 and no server the fetch fails and the cached list still shows; the day stays
        // 0, so the next open tries again.
        open(CACHED, 0);
        settle(500);
        assertEquals(Arrays.asList("A", "B"), tabs());
        assertEquals(0, prefs.getInt("cloudframereadingdate", -1));
    }

    @Test
    public void aBrokenCachedListShowsNoPagesAndIsFetchedAgain() throws Exception {
        // With no details section nothing is shown, and the day is reset to 0 so the list is
        // fetched next time.
        open("{\"total_page\":2,\"files\":{\"1\":\"A\"}}", TODAY);
        assertEquals(Arrays.asList(), tabs());
        assertEquals(0, prefs.getInt("cloudframereadingdate", -1));
    }

    @Test
    public void aListMissingAPageKeepsThePagesShownWhenTheScreenIsRebuilt() throws Exception {
        // Selects the second page, B.
        prefs.edit().putInt("pageframeselecind", 1).commit();
        open(CACHED, TODAY);
        // Rewrites the cache without B's images after the first screen has shown both pages.
        Files.write(cache.toPath(), CACHED.replace(",\"B\":[\"b.png\"]", "").getBytes(StandardCharsets.UTF_8));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt screen finds the list broken and resets the day.
        assertEquals(0, prefs.getInt("cloudframereadingdate", -1));
        android.widget.GridView grid = screen.get().findViewById(R.id.gridView_suitchild);
        // The grid still shows page B's frame, whose path is title/file.
        assertEquals("B/b.png", ((FrameFragment2.FrameImageAdapter) grid.getAdapter()).getFrame(0).imagePath);
    }
}
