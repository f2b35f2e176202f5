/*
 * Shows a saved image, offers several ways to share it and lists promoted apps. onCreate reads the
 * image path from an intent extra, turns it into a shared content URI through GenericFileProvider
 * and displays it. The four share rows route through onClick to methods that each build an
 * ACTION_SEND intent with read permission on that image. A promo list loaded by AppHelper is
 * shuffled into a grid whose items open a store link tagged with referrer parameters.
 */
package com.bramerel.frame;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mountain.photoframes.R;
import com.solraria.util.GenericFileProvider;

import app.frames.AdHelper;
import app.frames.AppHelper;
import app.frames.AppPrefs;
import app.frames.PlayStoreOpener;

import java.util.Collections;
import java.util.List;

public class FinalActivity
        extends PhotoBaseActivity
        implements View.OnClickListener {
    /**
     * Path from the intent extra; most share methods rebuild a shared URI from it on each call.
     */
    private String imagePath;
    /**
     * Set only when a path was given; shareToWhatsapp uses it directly instead of rebuilding it.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        String htmlString = "<font color='#000000'>" + getString(R.string.app_name) + " </font>";
        getSupportActionBar().setTitle(Html.fromHtml(htmlString));
        // Reads the extras directly, so this activity expects to be started with an extras bundle.
        imagePath = getIntent().getExtras().getString("imageextrapath");
        if (imagePath != null) {
            final TextView imgPathTv = (TextView) findViewById(R.id.saveImgpath);
            ImageView imgSave = (ImageView) findViewById(R.id.savedImgView);
            if (imagePath == null) {
                Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
                return;
            }
            // Turned into a content URI so other apps can read the file once the read-permission
            // flag is granted.
            imageUri = GenericFileProvider.toSharedUri(this, imagePath);
            imgSave.setImageURI(imageUri);
            imgPathTv.setText("" + imagePath);
        }
        ((RelativeLayout) findViewById(R.id.facebookshare)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.whatsappshare)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.instagram)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.allshare)).setOnClickListener(this);
        // The list arrives in a callback; an empty list only shows a toast with 0 and leaves the
        // grid unset.
        AppHelper.loadAppList(this, new AppHelper.AppListCallback() {
            public void onAppsLoaded(List<AppHelper.AppEntry> apps) {
                if (apps.size() == 0) {
                    Toast.makeText(FinalActivity.this, "" + 0, Toast.LENGTH_SHORT).show();
                } else {
                    // Shuffles the order on each visit; clicks below index into this same shuffled
                    // list.
                    Collections.shuffle(apps);
                    GridView gridview = (GridView) findViewById(R.id.gridview);
                    gridview.setAdapter(
                            new TemplateAdapter(FinalActivity.this, apps)
                    );
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                            String source = FinalActivity.this.getString(R.string.app_name) + "_from_FinalActivity";


                            // Appends a referrer whose inner separators are percent-encoded (%3D
                            // for '=', %26 for '&') so they stay inside one referrer value.
                            // Example: a source "X_from_FinalActivity" gives
                            // &referrer=utm_source%3DX_from_FinalActivity%26utm_medium%3Dicon%26utm_content%3DX_from_FinalActivity.
                            String pkgLink = apps.get(position).redirectUrl +
                                    "&referrer=" +
                                    "utm_source%3D" + source + "%26" +
                                    "utm_medium%3Dicon%26" +
                                    "utm_content%3D" + source;

                            new PlayStoreOpener(FinalActivity.this).execute(new String[]{pkgLink});
                        }
                    });
                }
            }
        }, AppPrefs.getInstance().getSecondPromoUrl());
        AdHelper.showBanner(FinalActivity.this, (LinearLayout) findViewById(R.id.adConatiner));
        dismissUpdateDialog();

    }

    private void dismissUpdateDialog() {
    }

    @Override
    public void onClick(View v) {
        // Routes the four share rows by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.allshare:
                shareToAll();
                break;
            case R.id.facebookshare:
                shareToFacebook();
                break;
            case R.id.instagram:
                shareToInstagram();
                break;
            case R.id.whatsappshare:
                shareToWhatsapp();
                break;
        }
    }

    /**
     * Generic share through a chooser, with the app name as subject and this package's store
     * listing URL as text; without a path, only a toast is shown.
     */
    protected void shareToAll() {
        Intent sendIntent = new Intent(
                "android.intent.action.SEND");
        sendIntent.setType("image/jpg");


        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ""
                + getResources().getString(R.string.app_name));
        sendIntent
                .putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + getPackageName());
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (imagePath != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.toSharedUri(this, imagePath));
            startActivity(Intent.createChooser(sendIntent, "Share Via"));
        } else {
            Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks that the package is installed first so it can show a specific toast; the catch still
     * covers a package with no matching activity.
     */
    private void shareToInstagram() {
        if (isInstagramInstalled()) {
            Intent share = new Intent("android.intent.action.SEND");
            share.setType("image/*");
            if (imagePath == null) {
                Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
                return;
            }
            share.putExtra("android.intent.extra.STREAM", GenericFileProvider.toSharedUri(this, imagePath));
            share.setPackage("com.instagram.android");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(share);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Instagram app not found", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Instagram app not installed", Toast.LENGTH_LONG).show();
        }
    }

    private boolean isInstagramInstalled() {
        try {
            // The lookup throws NameNotFoundException when the package is absent, which maps to
            // false.
            getPackageManager().getApplicationInfo("com.instagram.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void shareToFacebook() {
        Intent share = new Intent(
                "android.intent.action.SEND");
        share.setType("image/jpg");
        PackageManager pm = getPackageManager();
        // Finds activities that accept an image send and pins the intent to the first whose
        // package starts with the fixed prefix; with no match, a toast is shown instead.
        List<ResolveInfo> packages = pm.queryIntentActivities(share, 0);

        boolean found = false;
        for (final ResolveInfo app : packages) {
            final String packageName = app.activityInfo.packageName;
            if (packageName.toLowerCase().startsWith("com.facebook.katana")) {
                share.setPackage(app.activityInfo.packageName);
                found = true;
                break;
            }
        }

        if (found) {
            if (imagePath == null) {
                Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
                return;
            }
            share.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.toSharedUri(this, imagePath));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(share);
            return;
        }
        Toast.makeText(getApplicationContext(), "Facebook not installed", Toast.LENGTH_LONG).show();
    }

    private void shareToWhatsapp() {
        // Depends on imageUri from onCreate, so a missing path at start blocks this share.
        if (imageUri == null) {
            Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
            return;
        }
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setPackage("com.whatsapp");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.setType("image/jpeg");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    "Whatsapp have not been installed...Please install.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for request 1 is treated as cancelled editing and closes
        // this screen.
        if (requestCode == 1 && resultCode != RESULT_OK) {
            Toast.makeText(this, "Cancled Editing...", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
