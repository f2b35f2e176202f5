/*
 * Checks CreationActivity's grid of saved pictures. Two pictures saved with
 * ShareApps.savePicture() show newest first, each cell loads a thumbnail, and a tap opens
 * PreviewActivity with the picture's path. With nothing saved, the grid is empty.
 */
package com.bramerel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.mountain.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreationActivityTest {

    @Test
    public void gridsSavedImagesNewestFirstAndTapOpensPreview() throws Exception {
        String older = ShareApps.savePicture();
        // Backdates the first file by a minute so the second is clearly newer.
        new File(older).setLastModified(System.currentTimeMillis() - 60000);
        Thread.sleep(5); // a new name: saved pictures are named by the time
        String newest = ShareApps.savePicture();
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.creationGrid);

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newest, grid.getAdapter().getItem(0));
        ImageView cell = (ImageView) grid.getChildAt(0);
        // Polls up to 200 times, 50 ms apart, idling the looper so that a thumbnail loaded off the
        // main thread can be set.
        for (int i = 0; i < 200 && cell.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(cell.getDrawable());

        grid.performItemClick(cell, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        // The path travels in the imageextrapath extra.
        assertEquals(newest, started.getStringExtra("imageextrapath"));
    }

    @Test
    public void noneSavedShowsEmptyGrid() {
        CreationActivity activity = Robolectric.buildActivity(CreationActivity.class).setup().get();

        assertEquals(0, ((GridView) activity.findViewById(R.id.creationGrid)).getAdapter().getCount());
    }
}
