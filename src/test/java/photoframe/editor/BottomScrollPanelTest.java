/*
 * Checks under Robolectric that populating a BottomScrollPanel with an empty list leaves its
 * ln_container_in_scroll container with no children.
 */
package photoframe.editor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.mountain.photoframes.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomScrollPanelTest {

    @Test
    public void anEmptyListBuildsAnEmptyStrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An anonymous subclass supplies do-nothing click and selection hooks, since only the
        // container's child count is checked.
        BottomScrollPanel<String> panel = new BottomScrollPanel<String>(activity) {
            @Override
            public void onItemClicked(int tag) {
            }

            @Override
            public boolean isSelectable() {
                return false;
            }
        };
        panel.populate(activity, new ArrayList<String>());
        assertEquals(0, ((ViewGroup) panel.findViewById(R.id.ln_container_in_scroll)).getChildCount());
    }
}
