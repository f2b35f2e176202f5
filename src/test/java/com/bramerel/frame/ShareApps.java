package com.bramerel.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.mountain.photoframes.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.frames.BitmapSaver;

/** Shared set-up of the share tests: a saved picture, and the share apps installed. */
final class ShareApps {
    /**
     * Order matters: assertSharesTo expects the Facebook, Instagram and WhatsApp buttons to target
     * these packages in this order.
     */
    static final String[] PACKAGES = {"com.facebook.katana", "com.instagram.android", "com.whatsapp"};

    /** Saves a 40x30 red picture the way the editors do and returns its path. */
    static String savePicture() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        return BitmapSaver.saveBitmap(bitmap, RuntimeEnvironment.getApplication(), null);
    }

    /** Installs each package with an activity that takes image sends. */
    static void install() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : PACKAGES) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            pm.installPackage(info);
            ComponentName share = new ComponentName(name, name + ".Share");
            pm.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(share, filter);
        }
    }

    /** Clicks each view; for each click, the activity it started, else the text of its toast. */
    static Object[] click(Activity activity, int... ids) {
        Object[] results = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Cleared so that a toast from an earlier click is not reported for this one.
            ShadowToast.reset();
            activity.findViewById(ids[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the entry, so a later click never sees this click's
            // start.
            Intent started = shadowOf(activity).getNextStartedActivity();
            results[i] = started != null ? started : ShadowToast.getTextOfLatestToast();
        }
        return results;
    }

    /** Clicks all-share, Facebook, Instagram and WhatsApp, and checks what each sends. */
    static void assertSharesTo(Activity activity, String path) {
        // The expected share URI is the provider authority with the saved path appended as is.
        Uri uri = Uri.parse("content://com.mountain.photoframes.com.bramerel.app.fileppp" + path);
        Object[] started = click(activity, R.id.allshare, R.id.facebookshare, R.id.instagram, R.id.whatsappshare);
        // All-share wraps the send in a chooser; the inner send carries the picture stream and the
        // store link as text.
        assertEquals(Intent.ACTION_CHOOSER, ((Intent) started[0]).getAction());
        Intent send = ((Intent) started[0]).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("https://play.google.com/store/apps/details?id=com.mountain.photoframes",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Buttons 1 to 3 map to PACKAGES[0] to PACKAGES[2].
        for (int i = 1; i < 4; i++) {
            assertEquals(PACKAGES[i - 1], ((Intent) started[i]).getPackage());
            assertEquals(uri, ((Intent) started[i]).getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
