/*
 * One thumbnail cell in the bottom strips: an image with a caption, inflated from a layout. Its
 * background switches to the theme's primary color while the cell is selected. The setData
 * overloads pick the image source and hide the caption, while setImageAndLabel and loadAssetData
 * also fill the caption.
 */
package photoframe.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mountain.photoframes.R;

import app.frames.AppHelper;

import java.io.InputStream;

public class ItemView extends FrameLayout {
    private final static String TAG = "ItemView";
    private ImageView image;
    private TextView label;

    public ItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.image_text, this, true);
        image = (ImageView) findViewById(R.id.imageview);
        label = (TextView) findViewById(R.id.textview);
        setBackgroundResource(R.drawable.view_selector);
    }

    public void setImageAndLabel(int imageId, int labelId) {
        image.setImageResource(imageId);
        label.setText(labelId);
    }

    public void setName(String name) {
        label.setVisibility(VISIBLE);
        label.setText(name);
    }

    public void setData(Bitmap bitmap) {
        label.setVisibility(INVISIBLE);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(bitmap);
    }

    public void setData(Drawable drawable) {
        label.setVisibility(INVISIBLE);
        image.setImageDrawable(drawable);
    }

    /**
     * The asset is decoded whole. If it is over 250 px wide, it is scaled to 150 px wide with its
     * aspect kept, so a 600 x 400 image becomes 150 x 100. The full-size bitmap is then recycled,
     * since only the small copy is shown.
     */
    public void loadAssetData(String path, String name) {
        try (InputStream in = getContext().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap.getWidth() > 250) {
                float scale = bitmap.getHeight() / (bitmap.getWidth() * 1.0f);
                int h = (int) (150 * scale);
                Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 150, h, true);
                image.setImageBitmap(smallBitmap);
                bitmap.recycle();
            } else {
                image.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // This catches open and decode failures alike, including the null bitmap that
            // decodeStream returns for undecodable data, which throws at getWidth; the image is
            // left unset.
            Log.d(TAG, "setData: "+e.getMessage());
            Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // The caption is set even after a failure, so it can appear without an image.
        label.setText(name);
    }

    public void setData(String path) {
        // GONE rather than INVISIBLE, so the caption takes no space in the cell.
        label.setVisibility(GONE);
        loadAssetData(path, "");
    }

    public void setData(int drawable) {
        label.setVisibility(GONE);
        image.setImageResource(drawable);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // Selection replaces the selector drawable with a flat color; deselecting restores the
            // drawable.
            setBackgroundColor(AppHelper.resolveThemeAttr(getContext(), R.attr.colorPrimary));
        } else {
            setBackgroundResource(R.drawable.view_selector);
        }
    }
}
