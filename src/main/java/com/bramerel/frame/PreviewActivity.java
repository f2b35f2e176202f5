/*
 * Shows a saved image whose path arrives under the intent extra "imageextrapath", lets the user
 * pan, zoom and rotate it, and shares it through ACTION_SEND intents. onCreate decodes the file
 * and builds a content Uri through GenericFileProvider; if decoding fails and the path contains
 * "android_asset", Glide loads it instead. The four share buttons route through onClick to
 * handlers that each build their own intent and grant read access to the Uri. Touch gestures
 * update a Matrix that is set on the ImageView after every event, and the decoded bitmap is
 * recycled in onDestroy.
 */
package com.bramerel.frame;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mountain.photoframes.R;
import com.solraria.util.GenericFileProvider;

import java.util.List;

import app.frames.AdHelper;

/**
 * The activity is its own click and touch listener, so onClick and onTouch receive events from the
 * share buttons and the image.
 */
public class PreviewActivity extends PhotoBaseActivity implements View.OnClickListener, View.OnTouchListener {
    private ImageView imageView;
    private String imagePath;
    /**
     * Owned here and recycled in onDestroy.
     */
    private Bitmap bitmap;
    /**
     * Set only when toSharedUri succeeds in onCreate; shareWhatsApp relies on it, while the other
     * share paths call toSharedUri again.
     */
    private Uri imageUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        final String title = "<font color='#000000'>" + getString(R.string.app_name)+" </font>";
        getSupportActionBar().setTitle(Html.fromHtml(title));




        imageView = (ImageView) findViewById(R.id.imgImage);

        imagePath = getIntent().getExtras().getString("imageextrapath");


        if (imagePath != null) {
            // Any exception is swallowed, leaving bitmap and imageUri null; decodeFile also
            // returns null for an unreadable file.
            try {
                bitmap = BitmapFactory.decodeFile(imagePath);
                imageUri = GenericFileProvider.toSharedUri(PreviewActivity.this, imagePath);
            } catch (Exception e) {
            }

        }


        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }else {
            RequestOptions options = new RequestOptions();
            options = options.placeholder(R.mipmap.ic_launcher);

            // Only paths containing "android_asset" get the Glide fallback, with the launcher icon
            // shown while loading; any other failed path leaves the ImageView empty.
            if (imagePath != null && imagePath.contains("android_asset")) {
                Glide.with(PreviewActivity.this)
                        .load(Uri.parse(imagePath))
                        .apply(options)
                        .into(imageView);
            }

        }

        imageView.setOnTouchListener(this);

        ((LinearLayout) findViewById(R.id.facebookshare)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.whatsappshare)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.instagram)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.allshare)).setOnClickListener(this);



        AdHelper.showBanner(PreviewActivity.this, (LinearLayout) findViewById(R.id.adConatiner));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Recycles only a bitmap that exists and has not been recycled yet, before the superclass
     * teardown.
     */
    @Override
    protected void onDestroy() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Maps each share button's id to its handler; other ids are ignored.
        switch (v.getId()) {
            case R.id.facebookshare:
                shareFacebook();
                break;
            case R.id.whatsappshare:
                shareWhatsApp();
                break;
            case R.id.allshare:
                shareToAll();
                break;
            case R.id.instagram:
                shareInstagram();
                break;
        }
    }

    /**
     * Sends to any app through a chooser, with the app name as subject and a store link built from
     * getPackageName() as text; without a path a toast is shown instead.
     */
    protected void shareToAll() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (imagePath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.toSharedUri(PreviewActivity.this, imagePath));
            startActivity(Intent.createChooser(intent, "Share Via"));
        } else {
            Toast.makeText(PreviewActivity.this, "Unable to load Image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the target package is installed before building the intent; ActivityNotFoundException
     * is still caught in case no activity in it accepts the send.
     */
    private void shareInstagram() {

        if (isInstagramInstalled()) {
            Intent instagramIntent = new Intent(Intent.ACTION_SEND);
            instagramIntent.setType("image/*");
            if (imagePath != null) {

                instagramIntent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.toSharedUri(PreviewActivity.this, imagePath));

                instagramIntent.setPackage("com.instagram.android");
                instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(instagramIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Instagram app not found", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(PreviewActivity.this, "Unable to load Image", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Instagram app not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * maps to false.
     */
    private boolean isInstagramInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getApplicationInfo("com.instagram.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }


    /**
     * Queries the activities that accept an image/jpg send and pins the intent to the first one
     * whose lower-cased package name starts with the target prefix. The query runs before the
     * stream extra is added, since matching depends only on action and type.
     */
    private void shareFacebook() {
        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.setType("image/jpg");

        PackageManager packManager = getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(facebookIntent, 0);

        boolean resolved = false;

        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                facebookIntent.setPackage(resolveInfo.activityInfo.packageName);
                resolved = true;
                break;
            }
        }
        if (resolved) {
            if (imagePath != null) {
                facebookIntent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.toSharedUri(PreviewActivity.this, imagePath));
                facebookIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(facebookIntent);
            } else {
                Toast.makeText(PreviewActivity.this, "Unable to load Image", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Facebook not installed", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Uses the Uri built in onCreate rather than the path, so a file that failed there cannot be
     * shared here.
     */
    private void shareWhatsApp() {
        if (imageUri == null) {
            Toast.makeText(PreviewActivity.this, "Unable to load Image", Toast.LENGTH_LONG).show();
        } else {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setPackage("com.whatsapp");
            sharingIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    imageUri);
            sharingIntent.setType("image/jpeg");
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(sharingIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(PreviewActivity.this, "Whatsapp have not been installed...Please install.", Toast.LENGTH_LONG).show();
            }
        }
    }


        /**
         * Gesture state for onTouch, kept the same way as in the editing screen: scale is the
         * finger spacing at second-finger down, matrix the live transform and savedMatrix its copy
         * from the gesture start.
         */
        private float scale = 1f;
        private float initialRotation = 0f;
        private float rotation = 0f;
        private float[] touchPoints = null;
        private PointF startPoint = new PointF();
        private PointF midPoint = new PointF();
        private Matrix savedMatrix = new Matrix();
        private Matrix matrix = new Matrix();
        private int touchMode = 0;

        /**
         * Same gesture rules as the editing screen, but the matrix is set on the ImageView after
         * every event; setImageMatrix only takes effect when the view's scale type is MATRIX.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    startPoint.set(event.getX(), event.getY());
                    touchMode = 1;

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (touchMode == 1) {
                        matrix.set(savedMatrix);
                        // The offset is measured from the first touch, so a move from (50, 50) to
                        // (80, 90) shifts the image by (30, 40).
                        matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    } else if (touchMode == 2) {
                        float newScale = spacing(event);
                        if (newScale > 10) {
                            matrix.set(savedMatrix);
                            // Example: spacing 100 px at second-finger down and 250 px now gives a
                            // factor of 2.5 around the stored midpoint.
                            float scale = (newScale / this.scale);
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }

                        if (touchPoints != null && event.getPointerCount() == 2) {

                            this.rotation = angle(event);
                            float deltaAngle = this.rotation - this.initialRotation;
                            // The midpoint is refreshed before rotating, so the turn pivots on
                            // where the fingers are now.
                            this.midPoint(this.midPoint, event);
                            this.matrix.postRotate(deltaAngle, midPoint.x, midPoint.y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:

                    this.scale = this.spacing(event);
                    // At 10 px or less the mode stays and savedMatrix is not updated, though the
                    // start angle is still recorded.
                    if (this.scale > 10) {
                        this.savedMatrix.set(matrix);
                        this.midPoint(this.midPoint, event);

                        touchMode = 2;
                    }

                    this.touchPoints = new float[4];

                    this.touchPoints[0] = event.getX(0);
                    this.touchPoints[1] = event.getX(1);
                    this.touchPoints[2] = event.getY(0);
                    this.touchPoints[3] = event.getY(1);

                    this.initialRotation = this.angle(event);
                    break;
            }

            imageView.setImageMatrix(matrix);
            return true;

        }

    /**
     * Euclidean distance between the first two pointers.
     */
    private float spacing(MotionEvent event) {
        float distX = event.getX(0) - event.getX(1);
        float distY = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(distX * distX + distY * distY);
    }

    /**
     * Writes the average of the first two pointers into the given PointF.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;

        point.set(x, y);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0.
     */
    private float angle(MotionEvent event) {
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);

        double radians = Math.atan2(deltaY, deltaX);

        return (float) Math.toDegrees(radians);
    }
}
