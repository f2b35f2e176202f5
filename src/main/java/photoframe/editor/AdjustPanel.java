/*
 * A slider panel for one image adjustment: setup inflates the seek bar layout, wires its listener,
 * then presets the bar's position and the title for the chosen adjustment type. Every progress
 * change rewrites the label as the title plus the value in parentheses. The AdjustListener hears
 * about live changes only when the user drags, and it gets a commit call with the final value when
 * the touch ends. Programmatic presets therefore reach the label but never the listener.
 */
package photoframe.editor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mountain.photoframes.R;

import filters.Adjustments.AdjustType;

public class AdjustPanel extends AnimatedPanel {
    private SeekBar seekBar;
    private TextView label;
    /**
     * Shown before the value in the label; it stays empty until applyType picks a localized
     * string.
     */
    private String title = "";
    private AdjustListener listener;

    public AdjustPanel(Context context) {
        super(context);
    }

    /**
     * init must run first, because applyType writes to the seek bar and label that init looks up.
     */
    public void setup(Activity activity, AdjustListener listener, AdjustType type) {
        init(activity, listener);
        applyType(type);
    }

    public void init(Activity activity, AdjustListener listener) {
        this.listener = listener;
        title = "";

        LayoutInflater inflater = activity.getLayoutInflater();
        View root = inflater.inflate(R.layout.seekbarlayout, this, true);
        this.label = (TextView) root.findViewById(R.id.title);
        this.seekBar = (SeekBar) root.findViewById(R.id.seekbar);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs on a programmatic setProgress, so the label stays in step with
                // the bar whatever moved it.
                label.setText(title + "(" + progress + ")");
                // fromUser is false for the presets in applyType, so the listener only hears real
                // drags.
                if (fromUser && AdjustPanel.this.listener != null) {
                    AdjustPanel.this.listener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires once per drag, after the finger lifts, with the bar's final position.
                if (AdjustPanel.this.listener != null) {
                    AdjustPanel.this.listener.onValueCommitted(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Each branch picks a starting position and a title; any type not listed, null included, falls
     * to the smoothing default of 20.
     */
    private int applyType(final AdjustType type) {
        if (type == AdjustType.BRIGHTNESS) {
            // The bar moves before the title changes, so the change callback briefly writes the
            // previous title; the explicit setText below then overwrites it, giving for example
            // the brightness title followed by "(50)".
            this.seekBar.setProgress(50);
            this.title = getContext().getResources().getString(R.string.brightness);
            this.label.setText(this.title + "(" + this.seekBar.getProgress() + ")");
        } else if (type == AdjustType.CONTRAST) {
            this.seekBar.setProgress(50);
            this.title = getContext().getResources().getString(R.string.contrast);
            this.label.setText(this.title + "(" + this.seekBar.getProgress() + ")");
        } else if (type == AdjustType.SHARPEN) {
            this.seekBar.setProgress(50);
            this.title = getContext().getResources().getString(R.string.sharpness);
            this.label.setText(this.title + "(" + this.seekBar.getProgress() + ")");
        } else if (type == AdjustType.COLOR_BALANCE) {
            this.seekBar.setProgress(80);
            this.title = getContext().getResources().getString(R.string.balance);
            this.label.setText(this.title + "(" + this.seekBar.getProgress() + ")");
        } else if (type == AdjustType.SATURATION) {
            this.seekBar.setProgress(55);
            this.title = getContext().getResources().getString(R.string.saturation);
            this.label.setText(this.title + "(" + this.seekBar.getProgress() + ")");
        } else if (type == AdjustType.HIGHLIGHT_SHADOW) {
            this.seekBar.setProgress(25);
            this.title = getContext().getResources().getString(R.string.shadow);
            this.label.setText(this.title + "(" + this.seekBar.getProgress() + ")");
        } else if (type == AdjustType.VIGNETTE) {
            this.seekBar.setProgress(12);
            this.title = getContext().getResources().getString(R.string.vignette);
            this.label.setText(this.title + "(" + this.seekBar.getProgress() + ")");
        } else {
            this.seekBar.setProgress(20);
            this.title = getContext().getResources().getString(R.string.smooth);
            this.label.setText(this.title + "(" + this.seekBar.getProgress() + ")");
        }
        return 0;
    }

    /**
     * A class with empty bodies rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class AdjustListener {
        public void onValueChanged(int progress) {

        }

        public void onValueCommitted(int progress) {

        }
    }
}
