/*
 * Composes a photo with a selectable frame in a PhotoSuitView, lets the user switch frames and
 * filters, and saves or previews the composed layout. onCreate wires the views, decodes the first
 * asset under "bg", and 100 ms later pushes it and the edge bitmap held in BitmapCache into the
 * view. A frame picked in FrameFragment is reused from the app files directory or downloaded there
 * first, then decoded through Glide. Save and preview both capture mainView on the UI thread
 * inside an AsyncTask, then open FinalActivity or add FramePreviewFragment under the tag
 * "myfragment". BitmapCache is the shared bitmap store and is cleared in onDestroy.
 */
package com.bramerel.frame;

import android.animation.Animator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import appView.CustomStickerView;
import appView.PhotoSuitBottomView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mountain.photoframes.R;

import app.eraser.BitmapCache;
import app.eraser.BitmapUtils;

import app.frames.AdHelper;
import app.frames.AppHelper;
import app.frames.BitmapSaver;
import app.frames.FramePreviewFragment;
import app.frames.FrameFragment;
import app.frames.LoadingDialog;

import app.photoframe.view.PhotoSuitView;

import filters.Adjustments;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * setStickerView, isNetworkAvailable and recycleBitmap are not declared here and come from
 * PhotoBaseActivity or its ancestors.
 */
public class PhotoSuitActivity extends PhotoBaseActivity  {


    private final static String TAG = PhotoSuitActivity.class.getName();
    private RelativeLayout mainView;
    private GPUImage gpuImage;
    private GPUImageFilter filter;
    private PhotoSuitBottomView bottomView;
    private FrameLayout frameLayout;
    private PhotoSuitView photoSuitView;
    private ImageButton saveButton;
    private ImageButton resetButton;
    private Adjustments.FilterHolder filterHolder;
    /**
     * Runs when a button rotation animation ends and pulls the save and reset buttons back inside
     * frameLayout. Example with frameLayout at Y 0, height 1000 px and 90 dp equal to 270 px: yMax
     * is 730, so a button that ended at Y 800 is moved to 730, and one at Y -40 is moved to 15 dp
     * below the frame top.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            int yMax = frameLayout.getHeight() - AppHelper.dpToPx(PhotoSuitActivity.this, 90);

            // Both buttons are placed from the save button's position, so they stay level with
            // each other.
            if (saveButton.getY() < frameLayout.getY()) {
                saveButton.setY(frameLayout.getY() + AppHelper.dpToPx(PhotoSuitActivity.this, 15));
                resetButton.setY(frameLayout.getY() + AppHelper.dpToPx(PhotoSuitActivity.this, 15));
            } else if (saveButton.getY() > frameLayout.getY() + yMax) {
                saveButton.setY(frameLayout.getY() + yMax);
                resetButton.setY(frameLayout.getY() + yMax);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };
    /**
     * Set by onBackPressed and cleared again by a Runnable posted 1500 ms later.
     */
    private boolean exitPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_suit);
        // Runs before AppHelper.screenWidth and screenHeight are read on the next line.
        AppHelper.init(this);

        // The tile drawable is repeated over a bitmap the size of the screen, which becomes the
        // root view's background.
        findViewById(R.id.rel_colz_root_view).setBackground(new BitmapDrawable(getResources(),
                BitmapUtils.createTileBitmap(this, R.drawable.trans_bg_tile, AppHelper.screenWidth, AppHelper.screenHeight)));


        saveButton = (ImageButton) findViewById(R.id.saveIcon);
        resetButton = (ImageButton) findViewById(R.id.resetIcon);


        // Saving goes through the overridden hideStickerBordersForSave, which lets the base class
        // hide the borders before mainView is captured.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStickerBordersForSave();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPhoto();

            }
        });

        mainView = (RelativeLayout) findViewById(R.id.mainRelView);

        gpuImage = new GPUImage(this);

        bottomView = (PhotoSuitBottomView) findViewById(R.id.bottom_button_view);
        frameLayout = (FrameLayout) findViewById(R.id.main_fram_editor);

        setStickerView((CustomStickerView) findViewById(R.id.customStickerView));



        AdHelper.showBanner(PhotoSuitActivity.this, (LinearLayout) findViewById(R.id.adConatiner));


        final RelativeLayout imageContainerLayout = (RelativeLayout) findViewById(R.id.img_container_edit_view);

        // The view is built in code and only added to imageContainerLayout once the background
        // asset has been opened and decoded.
        photoSuitView = new PhotoSuitView(this);
        // The same rotation angle turns the bottom bar items and animates the save and reset
        // buttons.
        photoSuitView.setOnFrameRotation(new SimplePhotoFrameActivity.FrameRotationListener() {
            @Override
            public void animateSaveButton(float rotationAngle) {
                bottomView.rotateItems(rotationAngle);
                animateRotation(rotationAngle);
            }
        });
        bottomView.setPhotoSuitView(photoSuitView);


        try {

            // The first name that AssetManager.list returns for the "bg" folder is used as the
            // starting frame.
            String[] list = getAssets().list("bg");

            final String path = "bg/" + list[0];

            final Bitmap bgBitmap;
            // try-with-resources closes the asset stream before the view is touched; decodeStream
            // gives null when the data cannot be decoded.
            try (InputStream in = getAssets().open(path)) {
                bgBitmap = BitmapFactory.decodeStream(in);
            }

            imageContainerLayout.removeAllViews();
            imageContainerLayout.addView(photoSuitView);


            // The Handler is created on the UI thread, so the Runnable runs there; the finishing
            // and destroyed checks keep it from touching views after teardown.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        setFrameBitmap(bgBitmap);
                        photoSuitView.setBitmapEdge(BitmapCache.getInstance().getBitmapEdge());
                        photoSuitView.invalidate();

                        // Gives gpuImage the filter group held by the bottom bar; applyFilter
                        // later renders through gpuImage.
                        gpuImage.setFilter(bottomView.getGPUFilterGroup());

                    }
                }
            }, 100);

        } catch (IOException e) {
            e.printStackTrace();

        }


    }

    /**
     * Sets the edge bitmap from BitmapCache on the view again and redraws.
     */
    private void resetPhoto() {

        photoSuitView.setBitmapEdge(BitmapCache.getInstance().getBitmapEdge());
        photoSuitView.invalidate();
    }


    /**
     * yMax is the frame height minus 90 dp. An angle of exactly 90 moves both buttons down by yMax
     * and any other angle moves them up by it, over 2000 ms, while rotation() sets the absolute
     * angle. translationYBy is relative to the current offset, which is why animatorListener
     * clamps the result at the end.
     */
    private void animateRotation(float rotationAngle) {
        int yMax = frameLayout.getHeight() - AppHelper.dpToPx(PhotoSuitActivity.this, 90);

        if (rotationAngle == 90) {
            saveButton.animate().translationYBy(yMax).rotation(rotationAngle).setDuration(2000L).setListener(animatorListener);
            resetButton.animate().translationYBy(yMax).rotation(rotationAngle).setDuration(2000L).setListener(animatorListener);
        } else {
            saveButton.animate().translationYBy(-yMax).rotation(rotationAngle).setDuration(2000L).setListener(animatorListener);
            resetButton.animate().translationYBy(-yMax).rotation(rotationAngle).setDuration(2000L).setListener(animatorListener);
        }
    }

    /**
     * Removes the view's touch listener and records the filter; nothing is rendered until
     * applyFilter runs.
     */
    public void setFilter(GPUImageFilter filter) {
        setTouchEnabled(false);

        updateFilter(filter);
    }

    /**
     * Adjusts the current FilterHolder, renders the BitmapCache bitmap through gpuImage and writes
     * the result back to BitmapCache. Each call therefore starts from the previous call's output,
     * not from the unfiltered photo.
     */
    public void applyFilter(int intensity) {
        if (filterHolder != null) {
            filterHolder.adjust(intensity);
        }
        // Clears the image gpuImage held before the new render.
        gpuImage.deleteImage();

        Bitmap b = gpuImage.getBitmapWithFilterApplied(BitmapCache.getInstance().getBitmap());
        BitmapCache.getInstance().setBitmap(b);

        showBitmap(b);
    }

    private void updateFilter(GPUImageFilter filter) {
        // A new FilterHolder is made only when no filter is stored yet or the new filter is of
        // another class; a filter of the same class keeps the old holder and its adjustment.
        if (this.filter == null || (filter != null && !this.filter.getClass().equals(filter.getClass()))) {
            this.filter = filter;
            filterHolder = new Adjustments.FilterHolder(this.filter);

        }
    }


    /**
     * Decodes a frame from an asset path and shows it; an IOException is printed and the current
     * frame stays.
     */
    public void loadAssetImage(String path) {
        try (InputStream in = getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            setFrameBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Glide decodes the file off the UI thread and delivers the bitmap to onResourceReady on it.
     */
    private void displayFrameFile(File file) {
        Glide.with(PhotoSuitActivity.this).asBitmap().load(file).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                setFrameBitmap(bitmap);

            }
        });
    }


    /**
     * Besides showing the bitmap, it becomes gpuImage's source for the next filter pass.
     */
    private void showBitmap(Bitmap bitmap) {
        photoSuitView.setImageBitmap(bitmap);
        photoSuitView.invalidate();

        gpuImage.setImage(bitmap);
        clearOverlay(false);
    }

    private void setFrameBitmap(Bitmap bitmap) {
        photoSuitView.setFrameBitmap(bitmap);
        photoSuitView.invalidate();
    }

    @Override
    public void onBackPressed() {
        // "myfragment" is the tag used for both the frame chooser and the preview, so back removes
        // whichever is open and shows the header again.
        Fragment fragment = getFragmentManager().findFragmentByTag("myfragment");

        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
            findViewById(R.id.header).setVisibility(View.VISIBLE);

        } else {
            // Back first closes an open bottom panel.
            if (!bottomView.consumeBackPress()) {
                super.onBackPressed();
                if (exitPending) {
                    super.onBackPressed();
                    return;
                }
                exitPending = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 1500);
            }
        }
    }


    /**
     * commitAllowingStateLoss lets the fragment be added even after the activity state has been
     * saved, where commit would throw.
     */
    public void showBackgroundChooser() {
        getFragmentManager().beginTransaction()
                .add(R.id.frag_container, FrameFragment.newInstance(new FrameFragment.FrameSelectListener() {
                    @Override
                    public void onFrameSelected(final String name, final String baseUrl) {
                        // Removes the chooser first, since it was added under the "myfragment" tag
                        // that onBackPressed looks up.
                        onBackPressed();

                        // Every "/" is removed so the file sits flat in the files directory; for
                        // example "frames/red.png" becomes "framesred.png".
                        String fileName = name.replace("/", "");
                        final File file = new File(getFilesDir(), fileName);

                        // A non-empty local copy is shown without any network access; a missing or
                        // empty file goes to the download path.
                        if (file.isFile() && file.length() > 0) {
                            displayFrameFile(file);
                        } else {
                            // With no network the selection is dropped silently and no file is
                            // created.
                            if (!isNetworkAvailable()) {
                                return;
                            }
                            try {
                                // The empty file is created before the download starts. If the
                                // download fails, that empty file remains and is downloaded
                                // again on the next selection.
                                file.createNewFile();

                                // The URL keeps the unmodified name, slashes included; only the
                                // local file name was flattened.
                                Glide.with(getApplicationContext()).asBitmap().load(baseUrl + "/" + name).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        try {
                                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                                            // The downloaded bitmap is written as PNG and then
                                            // decoded again from that file for display.
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                            fileOutputStream.close();
                                            displayFrameFile(file);

                                        } catch (FileNotFoundException e) {
                                            Log.d(TAG, "File not found: " + e.getMessage());
                                        } catch (IOException e) {
                                            Log.d(TAG, "Error accessing file: " + e.getMessage());
                                        }
                                    }
                                });

                            } catch (IOException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }), "myfragment").commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BitmapCache is a shared singleton, so its bitmaps are released when this screen goes
        // away.
        BitmapCache.getInstance().clear();
    }

    @Override
    public void hideStickerBordersForSave() {
        // The base class hides sticker borders first, so they are absent from the captured image.
        super.hideStickerBordersForSave();

        new AsyncTask<Void, Void, String>() {
            private Bitmap drawingCache;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Asks mainView to redraw before its drawing cache is built below.
                mainView.invalidate();

                LoadingDialog.getInstance().show(PhotoSuitActivity.this);
                // The drawing cache is read here, on the UI thread.
                mainView.setDrawingCacheEnabled(true);
                mainView.buildDrawingCache();
                drawingCache = mainView.getDrawingCache();
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Saves the bitmap on the worker thread. The resulting path is passed to
                // FinalActivity under "imageextrapath". A null path reaches it as the text "null".
                return BitmapSaver.saveBitmap(drawingCache, PhotoSuitActivity.this, null);
            }

            @Override
            protected void onPostExecute(String path) {
                // The view's cache is released only after the background save has finished with
                // it.
                mainView.destroyDrawingCache();
                mainView.setWillNotCacheDrawing(false);
                openFinal(path);
            }

            // Closes the loading dialog, opens FinalActivity with the saved path, then recycles
            // the captured bitmap.
            protected void openFinal(String path) {
                super.onPostExecute(path);


                LoadingDialog.getInstance().dismiss(null);

                Intent intent = new Intent(PhotoSuitActivity.this, FinalActivity.class);
                intent.putExtra("imageextrapath", "" + path);
                startActivity(intent);

                recycleBitmap(drawingCache);
            }

        }.execute();
    }

    /**
     * Like the save path, but mainView is drawn onto a bitmap owned by this task and passed to
     * FramePreviewFragment instead of being written to a file.
     */
    @Override
    public void hideStickerBordersForPreview() {
        super.hideStickerBordersForPreview();

        new AsyncTask<Void, Void, Bitmap>() {
            private Bitmap cache;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mainView.invalidate();

                LoadingDialog.getInstance().show(PhotoSuitActivity.this);
                // Draws mainView at its current size into a new ARGB_8888 bitmap, on the UI
                // thread. A width or height of zero makes createBitmap throw.
                cache = Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cache);
                mainView.draw(canvas);
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                // No background work happens; the bitmap built in onPreExecute is passed straight
                // through to onPostExecute.
                return cache;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showPreview(bitmap);
            }

            protected void showPreview(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                LoadingDialog.getInstance().dismiss(null);

                // FramePreviewFragment releases the cached bitmap when its view goes away.
                BitmapCache.getInstance().setPreviewBitmap(bitmap);


                // Uses the "myfragment" tag so onBackPressed removes the preview like the chooser.
                getFragmentManager().beginTransaction()
                        .add(R.id.frag_container, new FramePreviewFragment(), "myfragment")
                        .commitAllowingStateLoss();
            }

        }.execute();
    }

    /**
     * When enabled, a touch down calls clearOverlay and a touch release shows the bitmap the view
     * hands back; when disabled the listener is removed.
     */
    private void setTouchEnabled(boolean enabled) {
        if (enabled) {
            photoSuitView.setPhotoViewTouchListener(new PhotoSuitView.PhotoViewTouchListener() {
                @Override
                public void onTouchDown() {
                    clearOverlay(false);
                }

                @Override
                public void onTouchUp(Bitmap bitmap) {
                    showBitmap(bitmap);
                }
            });
        } else {
            photoSuitView.setPhotoViewTouchListener(null);
        }
    }

    private void clearOverlay(boolean clearBitmapOverlay) {

    }

    private float scale = 1f;// distance between the fingers when the gesture started
    private float initialRotation = 0f;// rotation
    private float rotation = 0f;
    /**
     * Becomes non-null once a second finger goes down; rotation in ACTION_MOVE requires it.
     */
    private float[] touchPoints = null;// 4 point list
    // Let's capture image start point coordinates
    // when user touches the image
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private Matrix savedMatrix = new Matrix();// starting matrix
    /**
     * matrix is the live transform and savedMatrix its copy from when the current gesture started;
     * each move rebuilds matrix from savedMatrix, so changes do not pile up between events.
     */
    private Matrix matrix = new Matrix();
    /*
     * 0 -> nothing
     * 1 -> drag
     * 2 -> zoom
     */
    private int touchMode = 0;

    // Forwards touches to onTouchEvent(View, MotionEvent)
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return onTouchEvent(view, event);
        }
    };

    /**
     * One finger drags, two fingers scale and rotate around their midpoint; every event is
     * consumed because true is always returned.
     */
    public boolean onTouchEvent(View v, MotionEvent event) {

        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //1st finger has touched the screen
                savedMatrix.set(matrix);

                startPoint.set(event.getX(), event.getY());
                touchMode = 1;

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // one finger gets up from the screen
                touchMode = 0;

                break;
            case MotionEvent.ACTION_MOVE:

                if (touchMode == 1) {
                    matrix.set(savedMatrix);
                    // The offset is measured from the first touch. Example: down at (100, 200) and
                    // now at (130, 180) gives a translation of (30, -20) on top of savedMatrix.
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);// create the transformation in the matrix of points
                } else if (touchMode == 2) {

                    // Scale is the current finger spacing over the spacing at second-finger down;
                    // 200 px then 300 px gives 1.5, applied around the stored midpoint.
                    float newScale = spacing(event);

                    // Spacings of 10 px or less are skipped so fingers nearly on top of each other
                    // do not produce a huge or tiny factor.
                    if (newScale > 10) {
                        matrix.set(savedMatrix);

                        float scale = (newScale / this.scale);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);// the distance between the points changed
                    }

                    if (touchPoints != null && event.getPointerCount() == 2) {
                        // Turns by the change in finger angle since second-finger down, e.g. 0
                        // then 30 degrees gives 30; the midpoint is refreshed just before, so
                        // rotation pivots on the current midpoint while scaling used the stored
                        // one.
                        rotation = angle(event);
                        float deltaAngle = rotation - initialRotation;

                        midPoint(midPoint, event);
                        matrix.postRotate(deltaAngle, midPoint.x, midPoint.y);// the angle of rotation when the finger
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                // If the fingers are 10 px apart or less the mode and savedMatrix stay as they
                // were, but the touch points and start angle are still recorded.
                scale = spacing(event); // calculates the distance between two points where the user touched.
                if (scale > 10f) {
                    savedMatrix.set(matrix);

                    midPoint(midPoint, event); // sets the midpoint coordinates of the two fingres
                                                    // from the screen to the instance of PointF midPoint
                    touchMode = 2;
                }

                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);

                initialRotation = angle(event);
                break;
        }

        return true;
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Uses only the first two pointers: for offsets of 3 and 4 px it returns 5.
        float distX = event.getX(0) - event.getX(1);
        float distY = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(distX * distX + distY * distY);//  |--------| = Sqrt [(x0 - x1)^2 + (y0 - y1)^2]
    }

    /**
     * To calculate the midpoint between the two points
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Writes into the given PointF so no object is created on each move event.
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;

        //  x0+x1   y0+y1
        // (------,--------)
        //    2       2
        point.set(x, y);
    }

    /**
     * Let's calculate the angle
     */
    private float angle(MotionEvent event) {
        // atan2 gives -180 to 180 degrees; a pair turning past the 180 line makes the difference
        // jump by 360, which postRotate treats as the same turn. Example: deltaX 0, deltaY 10
        // gives 90.
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);

        double radians = Math.atan2(deltaY, deltaX);// tg(Ѳ) = y0-y1/x0-x1

        return (float) Math.toDegrees(radians);// radiant to angle conversion
    }
}
