/*
 * Two sliders that set the alpha of the photo and of the frame on an AlphaPhotoFrameView. Setup
 * reads the current alpha values into the bars first and attaches the listeners afterwards. The
 * listeners act only on user drags, so opening the panel never writes back to the view. Without a
 * view, the layout is not inflated at all.
 */
package photoframe.editor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.mountain.photoframes.R;

import app.photoframe.view.AlphaPhotoFrameView;

public class OpacityPanel extends AnimatedPanel {
    private AlphaPhotoFrameView editor;
    private Activity activity;

    public OpacityPanel(Context context, AlphaPhotoFrameView editor) {
        super(context);
        this.editor = editor;
        setup((Activity) context);
    }

    private void setup(Activity activity) {
        this.activity = activity;
        if (editor != null && this.activity != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View root = inflater.inflate(R.layout.opacity_layout, this, true);

            SeekBar photoSeekbar = (SeekBar) root.findViewById(R.id.photoSeekbar);
            photoSeekbar.setProgress(editor.getBitmapAlphaValue());
            SeekBar frameSeekbar = (SeekBar) root.findViewById(R.id.frameSeekBar);
            frameSeekbar.setProgress(editor.getFrameAlphaValue());

            photoSeekbar.setOnSeekBarChangeListener(bitmapAlphaListener);
            frameSeekbar.setOnSeekBarChangeListener(frameAlphaListener);
        }
    }

    /**
     * An instance field initializer, so it is assigned before the constructor body runs setup and
     * is non-null when setup attaches it.
     */
    private SeekBar.OnSeekBarChangeListener bitmapAlphaListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && editor != null) {
                // The progress is passed through unscaled, so the view receives exactly the bar's
                // position.
                editor.setBitmapAlphaValue(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener frameAlphaListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same rule as the photo bar: programmatic changes are ignored.
            if (fromUser && editor != null) {
                editor.setFrameAlphaValue(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
