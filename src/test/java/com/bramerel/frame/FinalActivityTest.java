package com.bramerel.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mountain.photoframes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.frames.AppHelper;
import app.frames.AppPrefs;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

    @Before
    public void emptyPromoCache() throws Exception {
        // AppHelper keeps the promo list for the whole process; start each test without it.
        java.lang.reflect.Field cache = AppHelper.class.getDeclaredField("appList");
        cache.setAccessible(true);
        ((List<?>) cache.get(null)).clear();
    }

    private static FinalActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class);
        intent.putExtra("imageextrapath", path);
        return Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
    }

    @Test
    public void showsSavedImageByContentUriAndItsPath() {
        String path = ShareApps.savePicture();
        FinalActivity activity = open(path);

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.savedImgView))
                .getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(0xFFFF0000, shown.getPixel(5, 5));
        assertEquals(path, ((TextView) activity.findViewById(R.id.saveImgpath)).getText().toString());
    }

    @Test
    public void sharesToChooserAndInstalledApps() throws Exception {
        ShareApps.install();
        String path = ShareApps.savePicture();

        ShareApps.assertSharesTo(open(path), path);
    }

    @Test
    public void promoGridFromSecondUrlOpensLinkWithReferrer() throws Exception {
        try (LocalServer server = new LocalServer()) {
            AppPrefs.getInstance().setSecondPromoUrl(server.base + "apps/second.json");
            FinalActivity activity = open(ShareApps.savePicture());
            GridView grid = (GridView) activity.findViewById(R.id.gridview);
            long end = System.currentTimeMillis() + 10000;
            while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, grid.getAdapter().getCount());
            AppHelper.AppEntry first = (AppHelper.AppEntry) grid.getAdapter().getItem(0);
            assertTrue(first.name, first.name.equals("Sample Collage") || first.name.equals("Sample Stickers"));

            grid.performItemClick(null, 0, 0);
            Intent view = null;
            for (int i = 0; i < 200 && view == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                view = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull(view);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(first.redirectUrl + "&referrer=utm_source%3DPhoto Frames_from_FinalActivity%26"
                    + "utm_medium%3Dicon%26utm_content%3DPhoto Frames_from_FinalActivity",
                    view.getData().toString());
        }
    }

    @Test
    public void withoutImagePathEveryShareSaysSo() throws Exception {
        ShareApps.install();
        FinalActivity activity = open(null);

        assertNull(((ImageView) activity.findViewById(R.id.savedImgView)).getDrawable());
        assertArrayEquals(new Object[]{"Unable to load Image", "Unable to load Image",
                        "Unable to load Image", "Unable to load Image"},
                ShareApps.click(activity, R.id.allshare, R.id.facebookshare, R.id.instagram, R.id.whatsappshare));
    }

    @Test
    public void sharesToMissingAppsSaySo() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FinalActivity activity = open(ShareApps.savePicture());

        assertArrayEquals(new Object[]{"Facebook not installed", "Instagram app not installed",
                        "Whatsapp have not been installed...Please install."},
                ShareApps.click(activity, R.id.facebookshare, R.id.instagram, R.id.whatsappshare));
    }
}
