/*
 * Lets the user erase or restore parts of a photo and then passes the masked result on. onCreate
 * sizes the work area from the display and posts loadImage. loadImage decodes and fits the image
 * on a background thread, keeps an unpadded copy in originalBitmap, pads the working bitmap by a
 * dp margin and fits it again. Dismissing the progress dialog then either finishes or calls
 * setUpEditor, which builds the EraserView and a tinted overlay and starts in ZOOM mode.
 * applyMaskAndContinue reverses the padding and scaling on the view's mask, applies it to
 * originalBitmap and hands both bitmaps on through BitmapCache.
 */
package com.bramerel.frame;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appView.EraseBottomView;

import com.mountain.photoframes.R;

import app.eraser.BitmapCache;
import app.eraser.BitmapUtils;
import app.eraser.EraserView;
import app.eraser.ZoomTouchListener;

import app.frames.AdHelper;
import app.frames.BitmapLoader;

public class FeatureEraserActivity
        extends PhotoBaseActivity {
    /**
     * Mask applied to originalBitmap at its own size; set in applyMaskAndContinue and also stored
     * in BitmapCache for the next screen.
     */
    public Bitmap resultBitmap = null;

    /**
     * Transparent margin in dp added on every side of the image; loadImage, buildOverlay and
     * applyMaskAndContinue each convert it with dpToPx, so their offsets agree.
     */
    private final int padding = 40;
    /**
     * Bitmap handed to the eraser view; once loading succeeds it holds the padded and fitted copy,
     * not the plain image.
     */
    private Bitmap workBitmap = null;
    /**
     * Mutable copy of the fitted image taken before padding; its size is bitmapWidth by
     * bitmapHeight, and the final mask is applied to it.
     */
    private Bitmap originalBitmap;
    private EraseMode currentMode;
    /**
     * Written by the loader thread and read in the dialog's dismiss listener to choose between
     * finish and setUpEditor.
     */
    private boolean loadFailed = false;
    public Uri imageUri;
    private ProgressBar progressBar;
    private RelativeLayout mainLayout;
    private EraseBottomView bottomView;
    private EraserView eraseView;
    private ImageView backgroundImageView;

    private ImageButton undoButton;
    private ImageButton redoButton;
    private ImageButton doneButton;
    private TextView undoCountText;
    private TextView redoCountText;

    public static Bitmap sharedBitmap;
    /**
     * Repeating shader over the padded original, fitted to the work area; rebuilt each time
     * buildOverlay runs.
     */
    public static BitmapShader repeatShader;
    /**
     * Size of the fitted image before padding, used to undo the padding on the mask and to place
     * the overlay.
     */
    public static int bitmapWidth;
    public static int bitmapHeight;
    public static int stage = 1;
    private int screenWidth;
    /**
     * Display height minus 120 dp; together with screenWidth this is the box every image fit in
     * this class targets.
     */
    private int viewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set full screen capability
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        //set content view
        setContentView(R.layout.activity_bg_eraser);
        // Clears the shared cache at the start of each session; applyMaskAndContinue fills it
        // again at the end.
        BitmapCache.getInstance().clear();

        //init ads view
        View ad = getLayoutInflater().inflate(R.layout.ads_layout, null, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(ad);

        //init views
        progressBar = (ProgressBar) findViewById(R.id.circularProgressbar);
        bottomView = (EraseBottomView) findViewById(R.id.bottom_button_view);
        AdHelper.showBanner(FeatureEraserActivity.this, (LinearLayout) ad.findViewById(R.id.adConatiner));
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        undoButton = (ImageButton) findViewById(R.id.btn_undo_img);
        redoButton = (ImageButton) findViewById(R.id.btn_redo_img);
        doneButton = (ImageButton) findViewById(R.id.btn_done);

        //init button listeners
        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // Both history buttons start disabled; the history listener set in setUpEditor changes
        // their state through updateButton.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                applyMaskAndContinue();
            }
        });

        //load display metric
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        viewHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Reserves 120 dp of the display height, so images are fitted only to the remaining area.
        viewHeight -= BitmapUtils.dpToPx(FeatureEraserActivity.this, 120);
        stage = 2;
        // Loading is posted with a short delay instead of being run here, so it starts only after
        // onCreate has returned.
        mainLayout.postDelayed(new Runnable() {
            public void run() {
                loadImage(getIntent().getData());
            }
        }, 10L);

        // Backs the work area with a tile bitmap sized to the same width and height the image is
        // fitted to.
        findViewById(R.id.main_rel_parent).setBackground(
                new BitmapDrawable(
                        getResources(),
                        BitmapUtils.createTileBitmap(
                                this,
                                R.drawable.trans_bg_tile,
                                screenWidth,
                                viewHeight
                        )
                )
        );
    }

    /**
     * Switches the active tool and does nothing until setUpEditor has created eraseView. ZOOM
     * hands touches to a ZoomTouchListener on mainLayout and turns drawing off on the view; every
     * other mode removes that listener, enables touch on the view and selects the matching
     * EraserView mode.
     */
    public void setMode(final EraseMode mode) {
        if (eraseView == null) {
            return;
        }

        currentMode = mode;
        // Runs before touch handling changes, so the layout scale it reads is the one left by any
        // earlier zoom.
        updateModeUi(mode);

        switch (mode) {
            case ERASE: {
                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                eraseView.setMODE(EraserView.MODE_ERASE);
                eraseView.invalidate();
                break;
            }
            case ZOOM: {
                eraseView.setTouchEnabled(false);
                mainLayout.setOnTouchListener(new ZoomTouchListener());
                eraseView.setMODE(EraserView.MODE_NONE);
                eraseView.invalidate();
                break;
            }
            case RESTORE: {
                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                eraseView.setMODE(EraserView.MODE_RESTORE);
                eraseView.invalidate();
                break;
            }
            case AUTO: {
                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                eraseView.setMODE(EraserView.MODE_MAGIC_WAND);
                eraseView.invalidate();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 106 returning RESULT_OK closes this screen as well and reports success to
        // its caller.
        if (resultCode == RESULT_OK && requestCode == 106) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The bottom view gets the back press first; only when it does not consume it does the
        // activity report a cancel and close.
        if (!bottomView.consumeBackPress()) {
            setResult(RESULT_CANCELED);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Tools offered by the editor; setMode maps each one to an EraserView mode, with ZOOM mapping
     * to MODE_NONE.
     */
    public enum EraseMode {
        AUTO,
        ERASE,
        RESTORE,
        ZOOM,
    }

    //region load & crop

    private void loadImage(final Uri uri) {
        // The posted load can run after the activity is already closing, so it returns early in
        // that case.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        imageUri = uri;
        loadFailed = false;

        // Non-cancelable dialog showing only a tinted spinner; its dismissal marks the end of
        // loading and triggers the listener set below.
        ProgressDialog d = ProgressDialog.show(this, null, null);
        ProgressBar pbar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        pbar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.progressdialog_circle_color),
                PorterDuff.Mode.SRC_IN
        );
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(pbar);
        d.setCancelable(false);
        d.show();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With a null URI, workBitmap keeps its current value, which is null on a
                    // first load, so the check below marks the load failed.
                    if (imageUri != null) {
                        workBitmap = BitmapLoader.getInstance().loadBitmap(
                                FeatureEraserActivity.this,
                                imageUri,
                                screenWidth,
                                viewHeight
                        );
                        // Fits the decoded image when it overflows either side or is smaller on
                        // both. Example: a 500x300 image in a 1080x1600 area is smaller on both
                        // and gets scaled; a 1080x900 image matches the width and is left as is.
                        if (workBitmap.getWidth() > screenWidth || workBitmap.getHeight() > viewHeight ||
                                workBitmap.getWidth() < screenWidth && workBitmap.getHeight() < viewHeight) {
                            workBitmap = BitmapUtils.scaleToFit(workBitmap, screenWidth, viewHeight);
                        }
                    }
                    if (workBitmap == null) {
                        loadFailed = true;
                    } else {
                        // Copied before padding so the final mask can be applied at the image's
                        // fitted, unpadded size.
                        originalBitmap = workBitmap.copy(workBitmap.getConfig(), true);
                        // Example: if dpToPx returns 120 px here, a 1000x800 image becomes a
                        // 1240x1040 padded bitmap before it is fitted again.
                        int paddingEx = BitmapUtils.dpToPx(FeatureEraserActivity.this, padding);
                        int offX = paddingEx;
                        int offY = paddingEx;

                        bitmapWidth = workBitmap.getWidth();
                        bitmapHeight = workBitmap.getHeight();

                        // New bitmap larger by the margin on each side; the image is drawn at the
                        // margin offset, leaving a transparent border around it.
                        Bitmap paddingBitmap = Bitmap.createBitmap(
                                workBitmap.getWidth() + paddingEx + paddingEx,
                                workBitmap.getHeight() + paddingEx + paddingEx,
                                workBitmap.getConfig()
                        );
                        Canvas cvsTemp = new Canvas(paddingBitmap);
                        cvsTemp.drawColor(Color.TRANSPARENT);
                        cvsTemp.drawBitmap(workBitmap, offX, offY, null);

                        workBitmap = paddingBitmap;
                        // The same fit test is repeated on the padded bitmap, so the eraser view
                        // works at a different scale from originalBitmap.
                        if (workBitmap.getWidth() > screenWidth || workBitmap.getHeight() > viewHeight ||
                                workBitmap.getWidth() < screenWidth && workBitmap.getHeight() < viewHeight) {
                            workBitmap = BitmapUtils.scaleToFit(workBitmap, screenWidth, viewHeight);
                        }
                    }
                    Thread.sleep(10L);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    loadFailed = true;
                    d.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed = true;
                    d.dismiss();
                }
                d.dismiss();
            }
        });
        t.start();
        // When the dialog is dismissed, a failed load closes the screen; otherwise the editor is
        // built from workBitmap.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (loadFailed) {
                    finish();
                } else {
                    setUpEditor();
                }
            }
        });
    }

    // endregion

    private void setUpEditor() {

        // init views
        eraseView = new EraserView(FeatureEraserActivity.this);
        bottomView.setEraseView(this.eraseView);
        backgroundImageView = new ImageView(FeatureEraserActivity.this);
        eraseView.setImageBitmap(workBitmap);
        // Overlay built from originalBitmap, padded and tinted; updateModeUi shows it behind the
        // eraser view only in RESTORE mode.
        Bitmap bitmap = buildOverlay(workBitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            backgroundImageView.setImageBitmap(bitmap);
        }
        eraseView.setTouchEnabled(false);
        eraseView.setMODE(EraserView.MODE_NONE);
        eraseView.invalidate();
        eraseView.setBrushSize(20);
        eraseView.setCursorOffsetDp(75);
        eraseView.invalidate();
        // Resets any zoom or pan on the layout before new views are added, since updateModeUi
        // later passes the layout's scale to the view.
        mainLayout.setScaleX(1f);
        mainLayout.setScaleY(1f);
        mainLayout.setTranslationX(0f);
        mainLayout.setTranslationY(0f);
        // The overlay is added first, so the eraser view is drawn on top of it.
        mainLayout.removeAllViews();
        mainLayout.addView(backgroundImageView);
        mainLayout.addView(eraseView);
        eraseView.invalidate();
        backgroundImageView.setVisibility(View.GONE);

        // Both branches pass the count and the enabled flag to updateButton, which posts the
        // change to the UI thread.
        eraseView.setHistoryListener(new EraserView.HistoryListener() {
            public void onUndoChanged(boolean enabled, int count) {
                if (enabled) {
                    updateButton(
                            undoCountText,
                            count,
                            undoButton,
                            R.mipmap.undo,
                            enabled
                    );
                } else {
                    updateButton(
                            undoCountText,
                            count,
                            undoButton,
                            R.mipmap.undo,
                            enabled
                    );
                }
            }

            public void onRedoChanged(boolean enabled, int count) {
                if (enabled) {
                    updateButton(
                            redoCountText,
                            count,
                            redoButton,
                            R.mipmap.redo,
                            enabled
                    );
                } else {
                    updateButton(
                            redoCountText,
                            count,
                            redoButton,
                            R.mipmap.redo,
                            enabled
                    );
                }
            }
        });

        recycleBitmap(workBitmap);
        eraseView.setModeListener(new EraserView.ModeListener() {
            @Override
            public void onModeApplied(int mode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onTouchAction(int action) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the bottom controls while a finger is down and shows them again
                        // when it lifts.
                        if (action == MotionEvent.ACTION_DOWN) {
                            bottomView.setVisibility(View.GONE);
                        }
                        if (action == MotionEvent.ACTION_UP) {
                            bottomView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        // The editor opens in ZOOM mode, so the first touches pan and zoom instead of drawing.
        setMode(EraseMode.ZOOM);
    }

    /**
     * Maps the view's mask back to the original image and opens the next screen. The mask is
     * fitted to the unfitted padded size, the margin is cropped off and the rest is scaled to
     * bitmapWidth by bitmapHeight, the size of originalBitmap. Example: with a 1000x800 image and
     * a 120 px margin, the mask is fitted to 1240x1040, cropped at (120,120) and scaled to
     * 1000x800.
     */
    public void applyMaskAndContinue() {
        if (eraseView != null) {
            // A null mask skips straight to finish, with no result stored.
            final Bitmap mask = eraseView.getMaskCopy();
            if (mask != null) {
                try {
                    //restore padding and size
                    int offX = BitmapUtils.dpToPx(FeatureEraserActivity.this, padding);
                    int offY = offX;
                    final Bitmap paddingBitmap = BitmapUtils.scaleToFit(
                            mask,
                            bitmapWidth + offX + offX,
                            bitmapHeight + offY + offY
                    );
                    final Bitmap croppedBitmap = Bitmap.createBitmap(
                            paddingBitmap,
                            offX,
                            offY,
                            paddingBitmap.getWidth() - offX - offX,
                            paddingBitmap.getHeight() - offY - offY
                    );
                    final Bitmap scaleBitmap =
                            Bitmap.createScaledBitmap(croppedBitmap, bitmapWidth, bitmapHeight, true);
                    resultBitmap = BitmapUtils.applyMask(originalBitmap, scaleBitmap);

                    // Both bitmaps go into the shared cache, since PhotoSuitActivity is started
                    // without any extras.
                    BitmapCache.getInstance().setResultBitmap(resultBitmap);
                    BitmapCache.getInstance().setOriginalBitmap(originalBitmap);
                    setResult(RESULT_OK);
                    startActivity(
                            new Intent(FeatureEraserActivity.this, PhotoSuitActivity.class)
                    );
                    // The working bitmaps are recycled a second later; the result and original
                    // stay, because the started activity reads them through BitmapCache again
                    // (its reset).
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    recycleBitmap(mask);
                                    recycleBitmap(paddingBitmap);
                                    recycleBitmap(croppedBitmap);
                                    recycleBitmap(scaleBitmap);
                                    finish();
                                }
                            },
                            1000L
                    );
                    return;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return;
                }
            }
            finish();
        }
    }

    /**
     * Applies icon, enabled state and count on the UI thread, so callers may invoke it from any
     * thread; null views are skipped.
     */
    public void updateButton(
            final TextView textView,
            final int count,
            final ImageView imageView,
            final int resid,
            final boolean enabled
    ) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (imageView != null) {
                    imageView.setBackgroundResource(resid);
                    imageView.setEnabled(enabled);
                }
                if (textView != null) {
                    textView.setText(String.valueOf(count));
                }
            }
        });
    }

    /**
     * Builds the RESTORE backdrop: originalBitmap drawn at the margin offset on a padded canvas,
     * with a translucent rectangle over the image area, then fitted to the work area the same way
     * the editor's bitmap was, so the two line up. As a side effect it rebuilds repeatShader from
     * an untinted padded copy. Returns null for a null or recycled input, which otherwise supplies
     * only its config.
     */
    public Bitmap buildOverlay(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap result = null;
            Bitmap copy = null;

            //init paint
            Paint p = new Paint();
            p.setColor(Color.parseColor("#53CBF1"));
            p.setAlpha(100);

            int offX = BitmapUtils.dpToPx(FeatureEraserActivity.this, padding);
            int offY = offX;
            Bitmap.Config conf = bitmap.getConfig();
            // A bitmap's config can be null, so ARGB_8888 is used for the result in that case.
            if (conf == null) {
                conf = Bitmap.Config.ARGB_8888;
            }

            //draw result
            result = Bitmap.createBitmap(
                    bitmapWidth + offX + offX,
                    bitmapHeight + offY + offY,
                    conf
            );
            Canvas cvsTemp = new Canvas(result);
            cvsTemp.drawColor(Color.TRANSPARENT);
            cvsTemp.drawBitmap(originalBitmap, offX, offY, null);
            cvsTemp.drawRect(offX, offY, bitmapWidth + offX, bitmapHeight + offY, p);

            //draw shader
            copy = Bitmap.createBitmap(
                    bitmapWidth + offX + offX,
                    bitmapHeight + offY + offY,
                    bitmap.getConfig()
            );
            cvsTemp = new Canvas(copy);
            cvsTemp.drawColor(Color.TRANSPARENT);
            cvsTemp.drawBitmap(originalBitmap, offX, offY, null);
            repeatShader = new BitmapShader(
                    BitmapUtils.scaleToFit(copy, screenWidth, viewHeight),
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT
            );
            result = BitmapUtils.scaleToFit(result, screenWidth, viewHeight);
            return result;
        }
        return null;
    }

    public void updateModeUi(EraseMode mode) {
        if (mode == EraseMode.RESTORE) {
            backgroundImageView.setVisibility(View.VISIBLE);
        } else {
            backgroundImageView.setVisibility(View.GONE);
        }
        // In every mode except ZOOM, the layout's current scale is passed to the view as its
        // density.
        if (mode != EraseMode.ZOOM) {
            eraseView.setDensity(mainLayout.getScaleX());
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the working bitmap; when the activity is not finishing, it also closes the
        // view's progress dialog if it is still showing.
        if (workBitmap != null) {
            workBitmap.recycle();
            workBitmap = null;
        }
        if (!isFinishing()) {
            if (eraseView != null) {
                if (eraseView.progressDialog != null) {
                    if (eraseView.progressDialog.isShowing()) {
                        eraseView.progressDialog.dismiss();
                    }
                }
            }
        }
        super.onDestroy();
    }
}
