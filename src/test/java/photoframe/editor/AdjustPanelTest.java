/*
 * Checks under Robolectric that AdjustPanel tells its AdjustListener only about moves of its
 * SeekBar made through slide, and not about the start value that setup puts on the bar. A plain
 * Activity hosts the panel. Each listener call is recorded as a string in heard, so the order of
 * changed and committed can be compared as one list. heard is cleared between slides so each
 * assertion sees one gesture only.
 */
package photoframe.editor;

import static com.bramerel.frame.PhotoSuitActivityTest.slide;
import static com.bramerel.frame.PhotoSuitActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.SeekBar;

import com.mountain.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import filters.Adjustments.AdjustType;

@RunWith(RobolectricTestRunner.class)
public class AdjustPanelTest {

    @Test
    public void onlyAUserReleaseIsCommitted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        AdjustPanel panel = new AdjustPanel(activity);
        panel.setup(activity, new AdjustPanel.AdjustListener() {
            @Override
            public void onValueChanged(int progress) {
                heard.add("changed " + progress);
            }

            @Override
            public void onValueCommitted(int progress) {
                heard.add("committed " + progress);
            }
        }, AdjustType.SATURATION);
        activity.setContentView(panel);
        waitFor(() -> true);
        SeekBar bar = panel.findViewById(R.id.seekbar);
        // The start value is set in code: nothing is heard.
        assertEquals(55, bar.getProgress());
        assertEquals(0, heard.size());

        slide(bar, 0f);
        assertEquals(Arrays.asList("changed 0", "committed 0"), heard);
        heard.clear();
        slide(bar, 0.3f);
        // The progress for 0.3 of the track depends on the bar's range, so the test reads it back
        // and expects both calls to carry that same value.
        int value = bar.getProgress();
        assertEquals(Arrays.asList("changed " + value, "committed " + value), heard);
    }
}
