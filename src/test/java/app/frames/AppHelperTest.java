package app.frames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testsupport.JsonServer;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private List<AppHelper.AppEntry> delivered;

    @Before
    public void emptyCache() {
        // No code path empties the list once filled, and other tests in this JVM may have filled it.
        AppHelper.appList.clear();
        // Anything still queued on the main thread runs now, so it cannot deliver into this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads the served list and returns once its response has been handled on the main thread. */
    private void load(String json) throws Exception {
        try (JsonServer server = new JsonServer(json)) {
            fetch(server.url);
        }
    }

    private void fetch(String url) throws Exception {
        delivered = null;
        AppHelper.loadAppList(context, apps -> delivered = apps, url);
        // This waits up to 400 x 25 ms, about 10 s, while the main looper has nothing queued,
        // which is until the background response posts its handler. That handler then runs below.
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadAppList_leavesOutOwnPackage_cachesPerUrl() throws Exception {
        try (JsonServer home = new JsonServer(
                JsonServer.appList("true", "com.example.one", context.getPackageName(), "com.example.two"));
             JsonServer other = new JsonServer(JsonServer.appList("true", "com.example.three"))) {
            fetch(home.url);
            assertEquals(2, delivered.size());
            assertEquals("com.example.one", delivered.get(0).packageName);
            assertEquals("com.example.two", delivered.get(1).name);
            List<AppHelper.AppEntry> first = delivered;
            // the same URL is answered at once from the cache
            delivered = null;
            // No waiting here: for a cached URL the callback runs before loadAppList returns.
            AppHelper.loadAppList(context, apps -> delivered = apps, home.url);
            assertSame(first, delivered);
            // another URL is fetched into a new list; the first one stays as it was handed out
            fetch(other.url);
            assertEquals(1, delivered.size());
            assertEquals("com.example.three", delivered.get(0).packageName);
            // The second fetch neither added to nor cleared the list handed out first.
            assertEquals(2, first.size());
        }
    }

    @Test
    public void loadAppList_statusRules() throws Exception {
        // A status of false delivers nothing and caches nothing.
        load(JsonServer.appList("false", "com.example.one"));
        assertNull(delivered);
        assertTrue(AppHelper.appList.isEmpty());
        // a list holding only this app stays empty and is not delivered
        load(JsonServer.appList("true", context.getPackageName()));
        assertNull(delivered);
        assertTrue(AppHelper.appList.isEmpty());
        // A response with no status shows the failed toast and delivers nothing.
        load(JsonServer.appList(null, "com.example.one"));
        assertNull(delivered);
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appPrefs_defaultsWhenNothingStored() {
        AppPrefs prefs = AppPrefs.getInstance();
        // With storage cleared, every getter falls back to its default.
        prefs.prefs.edit().clear().commit();
        assertEquals("http:", prefs.getMainUrl());
        assertEquals("http:", prefs.getSecondPromoUrl());
        assertEquals(0, prefs.getRestrictedVersionCode());
        assertEquals("rootpath", prefs.getFrameRootPath());
        assertEquals("filepath", prefs.getFrameFilePath());
        assertEquals("rootpath", prefs.getBgRootPath());
        assertEquals("filepath", prefs.getBgFilePath());
        assertEquals("rootpath", prefs.getAltRootPath());
        assertEquals("filepath", prefs.getAltFilePath());
    }
}
