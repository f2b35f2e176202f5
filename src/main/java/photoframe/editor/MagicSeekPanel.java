/*
 * Two sliders for an EraserView: one moves the cursor offset and the other sets the brush size,
 * and each redraws the editor after a change. The presets are applied before the listeners are
 * attached, so the editor's own values stay in force until the user moves a bar.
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

public class MagicSeekPanel extends AnimatedPanel {
    private SeekBar offsetSeek;
    private SeekBar radiusSeek;
    private LinearLayout offsetLayout;
    private EraserView editor;

    public MagicSeekPanel(Context context, EraserView editor) {
        super(context);
        setup((Activity) context, editor);
    }

    private void setup(Activity activity, EraserView editor) {
        this.editor = editor;
        LayoutInflater inflater = activity.getLayoutInflater();
        View root = inflater.inflate(R.layout.seekbar_magic_layout, this, true);
        offsetLayout = (LinearLayout) root.findViewById(R.id.lay_offset_seek);
        offsetSeek = (SeekBar) root.findViewById(R.id.offset_seekbar);
        radiusSeek = (SeekBar) root.findViewById(R.id.radius_seekbar);

        // Progress 225 stands for an offset of 75 dp once the listener subtracts 150, but the
        // editor only receives it when the bar next changes.
        offsetSeek.setProgress(225);
        offsetSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (MagicSeekPanel.this.editor != null) {
                    // The 150 shift lets negative offsets fit the bar's non-negative range, so
                    // progress 0 gives -150 dp.
                    MagicSeekPanel.this.editor.setCursorOffsetDp(progress - 150);
                    MagicSeekPanel.this.editor.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // This preset is also applied before the listener exists; it corresponds to a brush size
        // of 20.
        radiusSeek.setProgress(18);
        radiusSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (MagicSeekPanel.this.editor != null) {
                    // Adding 2 keeps the brush size at 2 or more even with the bar at zero.
                    MagicSeekPanel.this.editor.setBrushSize(progress + 2);
                    MagicSeekPanel.this.editor.invalidate();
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
