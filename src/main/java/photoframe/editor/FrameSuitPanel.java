/*
 * A strip of frame thumbnails read from the assets folder "frames", built in the constructor the
 * same way as the background strip. Subclasses supply getSelected and may override onItemClicked
 * and onStaticIconClick, whose versions here do nothing.
 */
package photoframe.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.Toast;

import com.mountain.photoframes.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class FrameSuitPanel extends BottomScrollPanel<String> {
    List<String> frames = new ArrayList<>();

    public FrameSuitPanel(Context context) {
        super(context);
        // This runs inside the superclass constructor chain, before a subclass's field
        // initializers, so a getSelected reached from here sees the subclass fields at their
        // defaults.
        loadFrames((Activity) context);
    }

    protected void loadFrames(Activity activity) {
        frames.clear();

        AssetManager am = activity.getAssets();
        String imagePath[] = null;
        try {
            // An IOException leaves the list empty after a toast.
            imagePath = am.list("frames");
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        for (int i = 0; i < (imagePath == null ? 0 : imagePath.length); i++) {
            // Item tags are indexes into this list, so getFrame(tag) returns the tapped frame's
            // asset path.
            frames.add("frames/" + imagePath[i]);
        }
        populate(activity, frames);
        selectItem(getSelected());
        setStaticIcon(View.VISIBLE, R.mipmap.a0, new ClickCallback() {
            @Override
            public void onIconClick(View v) {
                FrameSuitPanel.this.onStaticIconClick();
            }
        });
    }

    @Override
    public void onItemClicked(int tag) {

    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public void onStaticIconClick() {
    }

    public String getFrame(int idx) {
        return frames.get(idx);
    }

    public int getSuitSize() {
        return frames.size();
    }

    public abstract int getSelected();
}
