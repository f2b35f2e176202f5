/*
 * A bottom strip of background thumbnails read from the assets folder "bg". The constructor lists
 * the files, builds one item per path and highlights the current one. Tapping an item records its
 * index and asks the hosting PhotoSuitActivity to load that asset, while the fixed icon opens that
 * activity's background chooser. Both handlers cast the context to that activity.
 */
package photoframe.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.Toast;

import com.mountain.photoframes.R;
import com.bramerel.frame.PhotoSuitActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundPanel extends BottomScrollPanel<String> {
    /**
     * Holds full asset paths, "bg/" plus the file name, in the order the asset listing returned;
     * an item's tag is its index in this list.
     */
    List<String> backgrounds = new ArrayList<>();
    private int selected;

    public int getSelected() {
        return selected;
    }

    public BackgroundPanel(Context context) {
        super(context);
        loadBackgrounds((Activity) context);
    }


    protected void loadBackgrounds(Activity activity) {
        backgrounds.clear();

        AssetManager am = activity.getAssets();
        String imagePath[] = null;
        try {
            // On failure the user sees a toast and the strip is built empty.
            imagePath = am.list("bg");
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();

        }
        for (int i = 0; i < (imagePath == null ? 0 : imagePath.length); i++) {
            backgrounds.add("bg/" + imagePath[i]);
        }
        populate(activity, backgrounds);
        // selected still holds its default 0 here, so the first background starts highlighted.
        selectItem(getSelected());
        setStaticIcon(View.VISIBLE, R.mipmap.a0, new ClickCallback() {
            @Override
            public void onIconClick(View v) {
                BackgroundPanel.this.onStaticIconClick();
            }
        });
    }

    public String getBackgroundAt(int idx) {
        return backgrounds.get(idx);
    }

    public int getSuitSize() {
        return backgrounds.size();
    }

    @Override
    public void onItemClicked(int tag) {
        // Stored before loading, so getSelected already reports the new index.
        selected = tag;
        ((PhotoSuitActivity) getContext()).loadAssetImage(getBackgroundAt(selected));
    }

    public void onStaticIconClick() {
        ((PhotoSuitActivity) getContext()).showBackgroundChooser();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
