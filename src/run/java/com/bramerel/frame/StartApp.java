package com.bramerel.frame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

import app.frames.AppPrefs;

/**
 * Starts the app under Robolectric (the host): launches the launcher activity, lets the remote
 * settings arrive one second after start, starts it again so the promoted-app grid reads the URL
 * they stored, then writes a screenshot of the home screen to target/home.png and prints its texts.
 * Run: see README.md. Not a test: it lives outside src/test, so surefire never runs it.
 */
public class StartApp {
    public static void main(String[] args) {
        // Running Home through JUnit lets the Robolectric runner set up the Android environment.
        Result result = JUnitCore.runClasses(Home.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 only if the run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Home {
        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher activity is looked up from the manifest rather than named here.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(cls, launch).setup();
            // This advances the main looper's clock by 1100 ms, just past the one-second delay
            // before the remote settings.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            // Polls up to 100 times, 100 ms apart, while the stored URL is still "http:", running
            // posted work each time.
            for (int i = 0; i < 100 && AppPrefs.getInstance().getMainUrl().equals("http:"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Remote settings: main promo list " + AppPrefs.getInstance().getMainUrl());
            // This second launch reads the URL that the first one stored.
            Activity home = Robolectric.buildActivity(cls, launch).setup().get();
            GridView grid = home.findViewById(com.mountain.photoframes.R.id.gridView);
            // Waits the same way for the grid to get an adapter with at least one entry.
            for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(500);
            // The custom splash covers the screen for its first seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            View root = home.getWindow().getDecorView();
            // A fixed 480x800 layout matches the bitmap below, so the screenshot has a known size.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The path is relative to the working directory. The target folder must exist, or
            // FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            printTexts(root);
            System.out.println("Screenshot: target/home.png");
        }

        private static void printTexts(View view) {
            // Only texts that are shown, along with all their parents, are printed.
            if (view instanceof TextView && view.isShown()) {
                System.out.println("Text: " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
