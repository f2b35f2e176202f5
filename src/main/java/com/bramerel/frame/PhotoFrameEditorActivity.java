/*
 * Shows the picked photo inside a frame. After a 500 ms delay it builds a ShapeMaskView from the
 * first listed frame asset and from the image the launching intent's URI points to, then adds it
 * to the edit layout.
 */
package com.bramerel.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import appView.ShapeMaskView;

import app.eraser.BitmapUtils;

import com.mountain.photoframes.R;

import java.io.IOException;

public class PhotoFrameEditorActivity extends PhotoBaseActivity {
    private ShapeMaskView frameView;
    private RelativeLayout editLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_fram_edit_activity);
        editLayout = (RelativeLayout) findViewById(R.id.main_edit_view);
        editLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    buildFrameView();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException from opening the frame asset is reported with this toast, and
                    // no frame view is added.
                    Toast.makeText(PhotoFrameEditorActivity.this,"select another image",Toast.LENGTH_LONG).show();
                }
            }
        }, 500);
    }

    private void buildFrameView() throws IOException {
        frameView = new ShapeMaskView(this);
        // The frame is the first frame asset, as the frame strip lists them.
        Bitmap frameBitmap = BitmapFactory.decodeStream(getAssets().open("frames/" + getAssets().list("frames")[0]));
        // The view is sized in pixels to the frame bitmap.
        frameView.setLayoutParams(new RelativeLayout.LayoutParams(frameBitmap.getWidth(), frameBitmap.getHeight()));
        frameView.setFrameBitmap(frameBitmap);
        // The intent URI is resolved to a file path before decoding.
        Bitmap bitmap = BitmapFactory.decodeFile(BitmapUtils.getPathFromUri(getIntent().getData(), this));
        frameView.setDstBitmap(bitmap);
        editLayout.addView(frameView);
        frameView.invalidate();
    }
}
