package com.bramerel.frame;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import appView.CustomStickerView;
import appView.SimpleFrameBottomView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mountain.photoframes.R;
import com.solraria.util.GenericFileProvider;

import app.eraser.BitmapCache;
import app.eraser.BitmapUtils;
import app.frames.AdHelper;
import app.frames.AppHelper;
import app.frames.BitmapLoader;
import app.frames.BitmapSaver;
import app.frames.FrameFragment2;
import app.frames.FramePreviewFragment;
import app.frames.LoadingDialog;

import app.photoframe.view.SimplePhotoFrameView;

import java.io.File;
import java.io.IOException;

/**
 * Frame editor: shows the picked photo under a frame (an asset of the frame strip or one chosen
 * from the online frame picker), with opacity, stickers and text, and saves or previews the
 * composition.
 */
public class SimplePhotoFrameActivity extends PhotoBaseActivity {

    /**
     * Told when the shown frame turns between portrait (0) and landscape (90), so the tools can
     * turn with it.
     */
    public interface FrameRotationListener {
        /**
         * rotationAngle is 0 for a portrait frame and 90 for a landscape one.
         */
        void animateSaveButton(float rotationAngle);
    }

    /**
     * These codes tell the two results apart in onActivityResult. Their values only need to
     * differ.
     */
    private static final int REQUEST_PICK_PHOTO = 211;
    private static final int REQUEST_CAPTURE_PHOTO = 212;

    private RelativeLayout mainView;
    private RelativeLayout imageContainer;
    private FrameLayout frameLayout;
    private SimpleFrameBottomView bottomView;
    private SimplePhotoFrameView frameView;
    private ImageButton saveButton;
    private ImageButton resetButton;

    private Uri photoUri;
    /**
     * This stays null until the camera tool is used. Until then a capture result is ignored.
     */
    private File cameraFile;
    // The frame as chosen, so that a reset can put it on the new view.
    private Bitmap frameBitmap;

    /**
     * Turns the save and reset buttons and the tool strip with the frame: for a landscape frame
     * (90) the buttons move to the far end of the frame area, for a portrait one (0) back.
     */
    private final FrameRotationListener rotationListener = new FrameRotationListener() {
        @Override
        public void animateSaveButton(float rotationAngle) {
            bottomView.rotateItems(rotationAngle);
            // Only exactly 90 moves the buttons down; any other angle puts them back at 0. For
            // example, a 1000 px high frame with 90 dp as 180 px gives a shift of 820 px.
            float shift = rotationAngle == 90f ? frameLayout.getHeight() - AppHelper.dpToPx(SimplePhotoFrameActivity.this, 90) : 0f;
            // Both buttons get the same shift, turn and duration, so they stay side by side while
            // they move.
            saveButton.animate().translationY(shift).rotation(rotationAngle).setDuration(500L);
            resetButton.animate().translationY(shift).rotation(rotationAngle).setDuration(500L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_photo_frame);

        mainView = (RelativeLayout) findViewById(R.id.mainRelView);
        imageContainer = (RelativeLayout) findViewById(R.id.img_container_edit_view);
        frameLayout = (FrameLayout) findViewById(R.id.main_fram_editor);
        bottomView = (SimpleFrameBottomView) findViewById(R.id.bottom_button_view);
        saveButton = (ImageButton) findViewById(R.id.saveIcon);
        resetButton = (ImageButton) findViewById(R.id.resetIcon);

        setStickerView((CustomStickerView) findViewById(R.id.customStickerView));
        AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStickerBordersForSave();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPhoto();
            }
        });

        // The frame view has to exist before the posted runnable, which sets the frame and the
        // photo on it.
        createFrameView();

        // Runs once the container is laid out, so the photo is fitted to its real size and the
        // tools can be moved within the frame area.
        imageContainer.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first name listed under the frames assets is the starting frame.
                    loadAssetBitmap("frames/" + getAssets().list("frames")[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The starting photo is the data of the intent that launched the editor.
                loadPhoto(getIntent().getData());
            }
        });
    }

    /**
     * Puts a new frame view (no move, zoom or opacity yet) into the container.
     */
    private void createFrameView() {
        frameView = new SimplePhotoFrameView(this);
        frameView.setOnFrameRotation(rotationListener);
        // The old view is removed first, so the container only ever holds one frame view.
        imageContainer.removeAllViews();
        imageContainer.addView(frameView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The tools are pointed at the new view; otherwise they would keep acting on the removed
        // one.
        bottomView.setFrameView(frameView);
    }

    /**
     * Starts again from the photo and the current frame: position, zoom and opacity are dropped.
     * An open tool panel is closed, since it acts on the old view.
     */
    private void resetPhoto() {
        // The return value is ignored here: it only matters that a panel gets closed.
        bottomView.consumeBackPress();
        createFrameView();
        // The new view gets the last chosen frame. This is null if no frame was ever set.
        frameView.setFrameBitmap(frameBitmap);
        loadPhoto(photoUri);
    }

    /**
     * Decodes the photo off the main thread, fitted to the editing area, and shows it.
     */
    private void loadPhoto(final Uri uri) {
        // The URI is stored before loading, so a reset reloads this photo even if this load fails.
        photoUri = uri;
        // The size is read on the main thread before the task starts. It is zero before layout,
        // which the post in onCreate avoids.
        final int width = imageContainer.getWidth();
        final int height = imageContainer.getHeight();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap;
                try {
                    bitmap = BitmapLoader.getInstance().loadBitmap(SimplePhotoFrameActivity.this, uri, width, height);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                if (bitmap == null) {
                    return null;
                }
                Bitmap fitted = BitmapUtils.scaleToFit(bitmap, width, height);
                // scaleToFit can return the bitmap it was given. The source is only recycled when
                // a new bitmap was made; otherwise the returned bitmap itself would be recycled.
                if (fitted != bitmap) {
                    recycleBitmap(bitmap);
                }
                return fitted;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Once the activity is finishing or gone, the bitmap is freed instead of shown.
                if (isFinishing() || isDestroyed()) {
                    recycleBitmap(bitmap);
                } else if (bitmap == null) {
                    Toast.makeText(SimplePhotoFrameActivity.this, R.string.photo_load_failed, Toast.LENGTH_SHORT).show();
                } else {
                    frameView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    /**
     * The frame strip's choice: the asset at that path becomes the frame.
     */
    public void loadAssetBitmap(String path) {
        try {
            setFrameBitmap(BitmapFactory.decodeStream(getAssets().open(path)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setFrameBitmap(Bitmap bitmap) {
        // The frame is kept here so resetPhoto can put it on the next view.
        frameBitmap = bitmap;
        frameView.setFrameBitmap(bitmap);
    }

    /**
     * The frame strip's static icon: the online frame picker over the editor. The picker closes,
     * and the frame chosen there is downloaded and becomes the frame; without network nothing
     * changes.
     */
    public void showFrameChooser() {
        getFragmentManager().beginTransaction().add(R.id.frag_container, FrameFragment2.newInstance(new FrameFragment2.FrameSelectListener() {
            @Override
            public void onFrameSelected(String frameImage, String rootPath) {
                // This removes the picker fragment (tag "myfragment") and shows the header again.
                onBackPressed();
                if (!isNetworkAvailable()) {
                    return;
                }
                // Using the application context means the request is not bound to this activity's
                // lifecycle.
                Glide.with(getApplicationContext()).asBitmap().load(rootPath + "/" + frameImage).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        setFrameBitmap(bitmap);
                    }
                });
            }
        }), "myfragment").commitAllowingStateLoss();
    }

    /**
     * The "image" tool: picks another photo from the gallery.
     */
    public void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.image)), REQUEST_PICK_PHOTO);
    }

    /**
     * The "camera" tool: takes a photo into a private file shared with the camera app.
     */
    public void takePhotoWithCamera() {
        // The same file name is used each time, so each capture overwrites the previous one.
        cameraFile = new File(getCacheDir(), "camera_photo.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI for the cache file, with the read and write grants
        // below.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, GenericFileProvider.toSharedUri(this, cameraFile.getAbsolutePath()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the current photo as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            loadPhoto(data.getData());
        } else if (requestCode == REQUEST_CAPTURE_PHOTO && cameraFile != null) {
            // The camera has written into this app's own cache file, so it is read through a file
            // URI.
            loadPhoto(Uri.fromFile(cameraFile));
        }
    }

    /**
     * The composition (photo, frame and stickers) as drawn on screen.
     */
    private Bitmap captureComposition() {
        // The size is that of mainView, which must be laid out. createBitmap rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), Bitmap.Config.ARGB_8888);
        mainView.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void hideStickerBordersForSave() {
        // super runs first, so the sticker borders are hidden before the view is drawn.
        super.hideStickerBordersForSave();

        // The view is drawn on the main thread. The background task only writes the file.
        final Bitmap bitmap = captureComposition();
        LoadingDialog.getInstance().show(this);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return BitmapSaver.saveBitmap(bitmap, SimplePhotoFrameActivity.this, null);
            }

            @Override
            protected void onPostExecute(String path) {
                LoadingDialog.getInstance().dismiss(null);
                // The captured bitmap is freed whether the save succeeded or failed.
                recycleBitmap(bitmap);
                if (path == null) {
                    Toast.makeText(SimplePhotoFrameActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(SimplePhotoFrameActivity.this, FinalActivity.class);
                intent.putExtra("imageextrapath", path);
                startActivity(intent);
            }
        }.execute();
    }

    @Override
    public void hideStickerBordersForPreview() {
        super.hideStickerBordersForPreview();
        // The preview fragment releases the bitmap when its view goes away.
        BitmapCache.getInstance().setPreviewBitmap(captureComposition());
        // This uses the same tag as the frame picker, so onBackPressed removes the preview too.
        getFragmentManager().beginTransaction().add(R.id.frag_container, new FramePreviewFragment(), "myfragment").commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a fragment over the editor, then an open tool panel.
        Fragment fragment = getFragmentManager().findFragmentByTag("myfragment");
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
            findViewById(R.id.header).setVisibility(View.VISIBLE);
        } else if (!bottomView.consumeBackPress()) {
            // The activity only handles back itself when no fragment is shown and no panel is
            // open.
            super.onBackPressed();
        }
    }
}
