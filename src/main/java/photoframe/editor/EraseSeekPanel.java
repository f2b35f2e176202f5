/*
 * Two sliders that tune an EraserView: one moves the cursor offset, and the other sets the
 * tolerance and refills the editor from its snapshot. Both seek bars are preset before their
 * listeners are attached, so building the panel does not call into the editor.
 */
package photoframe.editor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mountain.photoframes.R;

import app.eraser.EraserView;

public class EraseSeekPanel extends AnimatedPanel {
    private SeekBar offsetSeek;
    private SeekBar thresholdSeek;
    private LinearLayout thresholdLayout;
    private EraserView editor;

    public EraseSeekPanel(Context context, EraserView editor) {
        super(context);
        setup((Activity) context, editor);
    }

    private void setup(Activity activity, EraserView editor) {
        this.editor = editor;
        LayoutInflater inflater = activity.getLayoutInflater();
        View root = inflater.inflate(R.layout.seekbar_erase_layout, this, true);
        thresholdLayout = (LinearLayout) root.findViewById(R.id.lay_threshold_seek);
        offsetSeek = (SeekBar) root.findViewById(R.id.offset_seekbar1);
        thresholdSeek = (SeekBar) root.findViewById(R.id.threshold_seekbar);

        // The bar cannot hold negative values, so the offset is shown shifted by 150. An offset of
        // -50 dp shows as progress 100, and the listener below subtracts 150 again.
        offsetSeek.setProgress(this.editor.getCursorOffsetDp() + 150);
        offsetSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (EraseSeekPanel.this.editor != null) {
                    // fromUser is not checked, so programmatic changes are passed on too;
                    // invalidate redraws the cursor at its new offset.
                    EraseSeekPanel.this.editor.setCursorOffsetDp(progress - 150);
                    EraseSeekPanel.this.editor.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set before the listener exists, so the editor's tolerance stays as it was until the user
        // moves this bar.
        thresholdSeek.setProgress(20);
        thresholdSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (EraseSeekPanel.this.editor != null) {
                    // The tolerance is the progress plus 10, so the preset 20 maps to 30 and the
                    // lowest position maps to 10.
                    EraseSeekPanel.this.editor.setTolerance(seekBar.getProgress() + 10);
                    // Called on every change during a drag, so each step asks the editor to refill
                    // again.
                    EraseSeekPanel.this.editor.refillFromSnapshot();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
