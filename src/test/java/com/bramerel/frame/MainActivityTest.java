/*
 * Robolectric tests for MainActivity, the home screen: splash and banner at start, the background
 * slider, remote settings fetched one second after start and stored in AppPrefs, the promoted-app
 * grid, the share, rate and creations buttons, picking a photo behind the media permission, and a
 * double press to leave. Remote settings come either from a LocalServer or, in startWithRemote,
 * from a JsonServer whose address is handed over through the "stub.remoteconfig.url" system
 * property. Timed behaviour is driven by idleFor, which advances Robolectric's paused main-looper
 * clock without real waiting. Background results are awaited by waitFor, which sleeps for real and
 * drains the looper until a condition holds.
 */
package com.bramerel.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mountain.photoframes.R;
import com.solraria.photoframes.MyCustomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.frames.AppHelper;
import app.frames.AppPrefs;
import app.frames.BitmapSaver;
import autoimageslider.SliderLayout;
import autoimageslider.SliderView;
import testsupport.JsonServer;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Store link prefix; the rate button, the update dialog and the share text all end with it
     * followed by the package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward by ms and runs each task that falls due inside that
     * window; no real time passes.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background threads finish, running what they post to the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds; the final assertTrue fails the test if
        // the condition never became true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The link the next started activity opens, once PlayStoreOpener has resolved it. */
    private static String openedLink(MainActivity activity) throws InterruptedException {
        // peek leaves the intent queued for the get below, which consumes it so later checks see
        // only later starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void start_showsBannerAndSplash_hidesActionBar() {
        MainActivity activity = start();
        // The custom application class's static instance must be the application Robolectric
        // created for this test.
        assertSame(app, MyCustomApplication.getInstance());
        LinearLayout ads = activity.findViewById(R.id.adConatiner);
        assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());
        View decor = activity.getWindow().getDecorView();
        assertNotNull(decor.findViewById(R.id.splimg));
        assertFalse(activity.getActionBar().isShowing());
        // The splash is attached to the decor view at start and must be gone once two seconds of
        // looper time have passed.
        idleFor(2000);
        assertNull(decor.findViewById(R.id.splimg));
    }

    @Test
    public void slider_assetsUnlessStoredFiles_tapOpensPreviewWithPath() throws Exception {
        MainActivity activity = start();
        SliderLayout slider = activity.findViewById(R.id.imageSlider);
        // With no stored backgrounds the slider holds two slides, the one checked here coming from
        // the bg assets.
        assertEquals(2, slider.getChildCount());
        SliderView slide = (SliderView) slider.getChildAt(1);
        assertTrue(slide.getImagePath().startsWith("file:///android_asset/bg/bg_0"));
        slide.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the tapped slide's own path under the same extra key FinalActivity
        // uses.
        assertEquals(slide.getImagePath(), preview.getStringExtra("imageextrapath"));
        // A file placed in the background directory, the same directory saving writes to, replaces
        // the asset slides on the next start.
        File saved = new File(BitmapSaver.getBackgroundDir(app), "mine.png");
        assertTrue(saved.createNewFile());
        // A fresh activity, because the slide list is read when the activity is created.
        slider = start().findViewById(R.id.imageSlider);
        assertEquals(1, slider.getChildCount());
        assertEquals(saved.getAbsolutePath(), ((SliderView) slider.getChildAt(0)).getImagePath());
    }

    @Test
    public void remoteSettings_storedOneSecondAfterStart() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The clock is read before start because laying out may advance it; idling to created
            // + 990 then stops 10 ms short of the one-second delay. For example, created 5000 with
            // the clock at 5030 after start gives idleFor(960), reaching 5990.
            long created = SystemClock.uptimeMillis();
            start(); // laying out may move the clock on
            idleFor(created + 990 - SystemClock.uptimeMillis());
            assertNotEquals(server.base + "apps/main.json", AppPrefs.getInstance().getMainUrl());
            // Crossing the 1000 ms mark starts the fetch; its result is stored from a background
            // thread, hence the waitFor.
            idleFor(10);
            waitFor(() -> AppPrefs.getInstance().getMainUrl().equals(server.base + "apps/main.json"));
            AppPrefs prefs = AppPrefs.getInstance();
            // The remaining settings arrive in the same fetch, each rooted at the local server's
            // base address.
            assertEquals(server.base + "apps/second.json", prefs.getSecondPromoUrl());
            assertEquals(server.base + "frames", prefs.getFrameRootPath());
            assertEquals("frame.txt", prefs.getFrameFilePath());
            assertEquals(server.base + "suits", prefs.getBgRootPath());
            assertEquals(server.base + "stickers", prefs.getAltRootPath());
            // installed version 1 is above the restricted 0, and "appupdate" is false
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    /** Starts with these remote settings and returns once they are stored. */
    private static MainActivity startWithRemote(String json) throws Exception {
        // A unique mark per call, so the wait below cannot be satisfied by a main URL left over
        // from another test.
        String mark = "mark" + System.nanoTime();
        // Inserts the mark before every closing brace; the objects passed here have one, so
        // {"appupdate":true} becomes {"appupdate":true,"mainactivitypromlurl":"mark…"}. The
        // waitFor below shows this key is stored as the main URL.
        try (JsonServer server = new JsonServer(json.replace("}", ",\"mainactivitypromlurl\":\"" + mark + "\"}"))) {
            // Set before start so the fetch reads it, and cleared in finally so later tests fall
            // back to the LocalServer route; the server itself closes on return, after the
            // settings are stored.
            System.setProperty("stub.remoteconfig.url", server.url);
            MainActivity activity = start();
            idleFor(1000);
            waitFor(() -> mark.equals(AppPrefs.getInstance().getMainUrl()));
            return activity;
        } finally {
            System.clearProperty("stub.remoteconfig.url");
        }
    }

    @Test
    public void remoteSettings_updateFlag_dialogOpensStorePage() throws Exception {
        // a non-numeric version code skips the version check but not the flag
        MainActivity activity = startWithRemote("{\"restrictedversioncode\":\"new\",\"appupdate\":true}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The update flag alone produces the dialog, since the version code "new" is not a number.
        assertEquals(activity.getString(R.string.updateapp), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(STORE + activity.getPackageName(), openedLink(activity));
    }

    @Test
    public void remoteSettings_restrictedVersionCode_storedAndChecked() throws Exception {
        MainActivity activity = startWithRemote("{\"restrictedversioncode\":\"1\",\"appupdate\":false}");
        // Stored as the integer 1; with the installed version 1 no longer above it, an alert
        // titled R.string.alert appears, where a restricted 0 showed no dialog.
        assertEquals(1, AppPrefs.getInstance().getRestrictedVersionCode());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert), shadowOf(dialog).getTitle());
    }

    @Test
    public void remoteSettings_fetchFailure_showsErrorToast() throws Exception {
        // No server and no stub property, so the fetch started after one second fails and its
        // error reaches the user as a toast beginning "Error:".
        start();
        idleFor(1000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error:"));
    }

    @Test
    public void promotedApps_gridFromStoredUrl_tapOpensLinkWithReferrer() throws Exception {
        // Three packages including the app's own; the grid shows only two, so the app's own entry
        // is left out.
        try (JsonServer server = new JsonServer(
                JsonServer.appList("true", "com.example.one", app.getPackageName(), "com.example.two"))) {
            AppPrefs.getInstance().setMainUrl(server.url);
            MainActivity activity = start();
            GridView grid = activity.findViewById(R.id.gridView);
            waitFor(() -> grid.getVisibility() == View.VISIBLE);
            // Once the grid is visible the cover over it must be gone.
            assertEquals(View.GONE, activity.findViewById(R.id.startAppCover).getVisibility());
            assertEquals(2, grid.getAdapter().getCount());
            AppHelper.AppEntry first = (AppHelper.AppEntry) grid.getAdapter().getItem(0);
            shadowOf(grid).performItemClick(0);
            String referrer = "Photo Frames_from_MainActivity";
            // Same encoded referrer form as the FinalActivity test, with this activity's name.
            assertEquals(first.redirectUrl + "&referrer=utm_source%3D" + referrer
                    + "%26utm_medium%3Dicon%26utm_content%3D" + referrer, openedLink(activity));
        }
    }

    @Test
    public void shareRateAndCreations() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT; its text ends with the app's
        // store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + activity.getPackageName()));
        activity.findViewById(R.id.creation).performClick();
        // Creations opens its screen directly, with no permission check or picker.
        assertEquals(CreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rate).performClick();
        assertEquals(STORE + activity.getPackageName(), openedLink(activity));
    }

    /** Answers the open picker with this result; returns what the screen starts next. */
    private static Intent pick(MainActivity activity, Intent result) {
        // The picker must have been started for a result, as ACTION_OPEN_DOCUMENT with request
        // code 111.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(111, picker.requestCode);
        // Drops the picker intent still queued among plain started activities, so the get below
        // returns only what the result handler starts.
        shadowOf(activity).clearNextStartedActivities();
        // Delivers RESULT_OK with the given data through the activity's result handler.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        // Null when the handler starts nothing, as with a result that has no URI.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void photoEntries_withoutPermission_toastAndRequest_grantOpensPicker() {
        MainActivity activity = start();
        activity.findViewById(R.id.photoSuit).performClick();
        // Without the permission the first click shows a toast and asks for it instead of opening
        // the picker.
        assertEquals(activity.getString(R.string.allow_permission), ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Robolectric records a permission request as a started activity with this action; the
        // null that follows shows no picker was opened yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Robolectric does not answer permission requests itself, so the grant is applied and the
        // callback invoked by hand with request code 100.
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Uri photo = Uri.parse("content://media/photo/2");
        Intent eraser = pick(activity, new Intent().setData(photo));
        // The photo-suit entry sends the picked URI to the eraser, while the photo-frame entry
        // sends it to the frame editor.
        assertEquals(FeatureEraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(photo, eraser.getData());
    }

    @Test
    public void photoEntries_withPermission_pickedUriOpensFrameEditor_noUriToasts() {
        // Granted before start, so the click goes straight to the picker with no request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity activity = start();
        activity.findViewById(R.id.photoframe).performClick();
        Uri photo = Uri.parse("content://media/photo/1");
        Intent editor = pick(activity, new Intent().setData(photo));
        assertEquals(SimplePhotoFrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, editor.getData());
        activity.findViewById(R.id.photoframe).performClick();
        // A result with no data URI starts nothing and asks for another image.
        assertNull(pick(activity, new Intent()));
        assertEquals("please select another image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void back_leavesOnlyOnSecondPressWithin1500ms() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // 1600 ms exceeds the 1500 ms window, so the next press counts as a first press again.
        idleFor(1600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes 1000 ms after the previous one, inside the window, so the activity
        // finishes.
        idleFor(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
