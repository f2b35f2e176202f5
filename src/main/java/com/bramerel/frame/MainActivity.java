/*
 * Home screen: it shows a banner and an optional splash ad, a slider of background images, buttons
 * for the frame and suit flows, sharing, rating and a creations screen, plus a grid of promoted
 * apps. Backgrounds come from a storage folder or, failing that, from bundled assets, and each
 * slide opens a preview. Remote settings are fetched one second after creation, stored in
 * AppPrefs, and may raise an update dialog. The two photo buttons set mode and then open a picker
 * under request code 111. onActivityResult reads mode to choose which editor receives the picked
 * image URI.
 */
package com.bramerel.frame;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.frames.AdHelper;
import app.frames.AppHelper;
import app.frames.AppPrefs;
import app.frames.BitmapSaver;
import app.frames.PlayStoreOpener;

import autoimageslider.SliderLayout;
import autoimageslider.SliderView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mountain.photoframes.R;
import com.startapp.android.publish.ads.banner.Cover;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends PhotoBaseActivity {
    SliderLayout imageSlider;
    private FirebaseRemoteConfig remoteConfig;

    public enum PhotoMode {PHOTOFRAME, PHOTOSUIT}

    /**
     * Set by startPhotoFrame or startPhotoSuit before the picker opens, and read in
     * onActivityResult to choose the editor. It starts as the frame flow.
     */
    private PhotoMode mode = PhotoMode.PHOTOFRAME;
    /**
     * True for 1500 ms after a first back press. A second press inside that window leaves the
     * screen.
     */
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_main);
        ///load advt here
        AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));
        //
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        // show the custom splash screen only when enabled
        if (isSplashEnabled()) {
            StartAppAd.showSplash(this, savedInstanceState, new com.solraria.util.CustomSplashConfig().setTheme(SplashConfig.Theme.USER_DEFINED).setCustomScreen(R.layout.splash_screen));
        } else {
            // disable it
            StartAppAd.disableSplash();
        }
        imageSlider = (SliderLayout) findViewById(R.id.imageSlider);
        imageSlider.setIndicatorAnimation(SliderLayout.IndicatorAnimation.HIDE);//hide the indicator
        imageSlider.setScrollTimeInSec(1); //set scroll delay in seconds
        try {
            // An IOException from listing the bundled assets is only printed, so the slider gets
            // no slides from this call.
            loadBackgrounds();
        } catch (IOException e) {
            e.printStackTrace();
        }
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // The fetch runs 1000 ms later on the main thread. The app-list request further down
        // therefore reads the promo URL that AppPrefs held before this fetch stores new values.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRemoteConfig();
            }
        }, 1000);
        AppHelper.init(this);

        getSupportActionBar().hide();

        findViewById(R.id.photoframe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhotoFrame();
            }
        });

        findViewById(R.id.photoSuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhotoSuit();
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();

            }
        });

        findViewById(R.id.creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreation();
            }
        });

        // The URL argument is evaluated now, before the delayed remote fetch can replace it.
        AppHelper.loadAppList(this, new AppHelper.AppListCallback() {
            @Override
            public void onAppsLoaded(final List<AppHelper.AppEntry> apps) {
                // With no entries, a short toast showing "0" appears and the grid is never made
                // visible.
                if (apps.size() == 0) {
                    Toast.makeText(MainActivity.this,
                            0 + "", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The same shuffled list backs both the adapter and the click handler, so a
                // clicked position points to the entry it shows.
                Collections.shuffle(apps);
                GridView myGrid = (GridView) findViewById(R.id.gridView);
                myGrid.setVisibility(View.VISIBLE);
                Cover startAppCover = (Cover) findViewById(R.id.startAppCover);
                startAppCover.setVisibility(View.GONE);
                TemplateAdapter appAdapter = new TemplateAdapter(MainActivity.this, apps);
                myGrid.setAdapter(appAdapter);
                myGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        String referrer = getString(R.string.app_name) + "_from_MainActivity";
                        // The referrer is appended with its = and & percent-encoded, so it arrives
                        // as one parameter holding a nested query. With an app name "X", the
                        // suffix is
                        // "&referrer=utm_source%3DX_from_MainActivity%26utm_medium%3Dicon%26utm_content%3DX_from_MainActivity".
                        // redirectUrl must already hold a query for the leading & to fit.
                        String url = apps.get(position).redirectUrl +
                                "&referrer=utm_source%3D" + referrer +
                                "%26utm_medium%3Dicon%26utm_content%3D" + referrer;
                        new PlayStoreOpener(MainActivity.this).execute(url);
                    }
                });
            }
        }, AppPrefs.getInstance().getMainUrl());
    }

    /**
     * Every entry in the background folder becomes a slide, using its absolute path. When the
     * folder lists nothing, the files under assets/bg are used instead, turned into asset URLs.
     */
    private void loadBackgrounds() throws IOException {
        // load backgrounds from storage, falling back to the bundled assets
        File backgroundRootPath = BitmapSaver.getBackgroundDir(this);
        File fileList[] = backgroundRootPath.listFiles();
        List<String> backgroundPaths = new ArrayList<>();
        String imagePaths[];
        // listFiles gives null when the folder is missing, is not a directory, or cannot be read.
        // That case falls back to the assets just like an empty folder.
        if (fileList != null) {
            for (File f : fileList) {
                backgroundPaths.add(f.getAbsolutePath());
            }
            if (backgroundPaths.size() > 0) {
                imagePaths = new String[backgroundPaths.size()];
                for (int i = 0; i < imagePaths.length; i++) {
                    imagePaths[i] = backgroundPaths.get(i);
                }
                addSliderImages(imagePaths);
            } else {
                imagePaths = getAssets().list("bg");
                for (int i = 0; i < imagePaths.length; i++) {
                    imagePaths[i] = "file:///android_asset/bg/" + imagePaths[i];
                }
                addSliderImages(imagePaths);
            }
        } else {
            imagePaths = getAssets().list("bg");
            for (int i = 0; i < imagePaths.length; i++) {
                imagePaths[i] = "file:///android_asset/bg/" + imagePaths[i];
            }
            addSliderImages(imagePaths);
        }

    }

    /**
     * Each path becomes one centre-cropped slide, added in array order.
     */
    private void addSliderImages(String[] imagePaths) {
        for (int i = 0; i < imagePaths.length; i++) {
            SliderView slide = new SliderView(this);
            slide.setImagePath(imagePaths[i]);
            slide.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            slide.setOnSliderClickListener(new SliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(SliderView slider) {
                    Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                    intent.putExtra("imageextrapath", "" + (slider).getImagePath());
                    // Request code 0 is not handled in onActivityResult, so the preview's result
                    // is ignored.
                    startActivityForResult(intent, 0);
                }
            });
            imageSlider.addSlider(slide);
        }
    }

    private void loadRemoteConfig() {
        // Remote Config settings with developer mode disabled.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        // The argument 10 is the cache expiry in seconds. Within that span a repeat fetch may
        // return cached values.
        remoteConfig.fetch(10).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values are activated before any getString call, so the reads below
                    // return them rather than the earlier ones.
                    remoteConfig.activateFetched();
                    AppPrefs.getInstance().setMainUrl(remoteConfig.getString("mainactivitypromlurl"));
                    AppPrefs.getInstance().setSecondPromoUrl(remoteConfig.getString("secondactpromourl"));
                    AppPrefs.getInstance().setFrameRootPath(remoteConfig.getString("framerootpath"));
                    AppPrefs.getInstance().setFrameFilePath(remoteConfig.getString("framefilepath"));

                    AppPrefs.getInstance().setBgRootPath(remoteConfig.getString("bgrootpath"));
                    AppPrefs.getInstance().setBgFilePath(remoteConfig.getString("bgfilepath"));

                    AppPrefs.getInstance().setAltRootPath(remoteConfig.getString("stickerrootpath"));
                    AppPrefs.getInstance().setAltFilePath(remoteConfig.getString("stickerfilepath"));
                    String versionCodeText = remoteConfig.getString("restrictedversioncode");
                    try {
                        // A value such as "37" becomes 37, is stored, and then the installed
                        // version is compared with it. An empty or non-numeric value is only
                        // logged: the version check is skipped, but the appupdate flag below is
                        // still read.
                        int code = Integer.parseInt(versionCodeText + "");
                        AppPrefs.getInstance().setVersionCode(code);
                        checkVersionRestriction();

                    } catch (NumberFormatException e) {
                        Log.e(MainActivity.this.getClass().getName(), "RemoteConfig.NumberFormatException:" + e.getMessage());
                    }
                    // This check is separate from the version check, so both can pass and show two
                    // update dialogs.
                    if (remoteConfig.getBoolean("appupdate")) {
                        showAppUpdateDialog();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(MainActivity.this, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The positive button opens this package's store page. No negative button is set.
     */
    private void showAppUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.updateapp);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                new PlayStoreOpener(MainActivity.this).execute(url);
            }
        });
        builder.create().show();
    }

    /**
     * Shows the update dialog when the installed version is at or below the restricted version
     * code stored from the remote settings.
     */
    private void checkVersionRestriction() {
        try {
            int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // With a stored code of 5, installed versions 5 and below see the dialog, while
            // version 6 does not.
            if (installed <= AppPrefs.getInstance().getRestrictedVersionCode()) {
                showAppUpdateDialog();
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.e(getClass().getName(), "No package info: " + e.getMessage());
        }
    }

    public void startPhotoFrame() {
        mode = PhotoMode.PHOTOFRAME;
        // On refusal only a toast is shown. The overridden onStoragePermissionGranted opens the
        // picker once the base class reports the grant.
        if (hasStoragePermission(100)) {
            openImagePicker();
        } else {
            Toast.makeText(this, R.string.allow_permission, Toast.LENGTH_LONG).show();
        }
    }

    public void startPhotoSuit() {
        mode = PhotoMode.PHOTOSUIT;
        if (hasStoragePermission(100)) {
            openImagePicker();
        } else {
            Toast.makeText(this, R.string.allow_permission, Toast.LENGTH_LONG).show();
        }
    }
    ////// UTILITIES

    /**
     * open this app's page in the Play Store
     */
    public void rateApp() {
        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
        new PlayStoreOpener(this).execute(url);
    }

    /**
     * share the app link through a chooser
     */
    public void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Hey!\nTry this awesome app '" + getResources().getString(R.string.app_name) +
                        "' at\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(sendIntent, "Share Via"));

    }

    public void openCreation() {
        startActivity(new Intent(this, CreationActivity.class));
    }

    @Override
    public void onStoragePermissionGranted() {
        openImagePicker();
    }

    public void openImagePicker() {
        // Below KitKat the picker is an ACTION_GET_CONTENT chooser. From KitKat on,
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE is used. Both use request code 111, which
        // onActivityResult matches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select photo"), 111);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 111);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press does not leave the screen; it only arms the flag, which the posted
        // runnable clears after 1500 ms.
        if (backPressed) {
            super.onBackPressed();
            return;
        }
        backPressed = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 1500);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and every request code other than 111 are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                if (data != null && data.getData() != null) {
                    Uri photoUri = data.getData();
                    Intent intent;
                    // Any mode other than PHOTOFRAME goes to the eraser screen.
                    if (mode == PhotoMode.PHOTOFRAME) {
                        intent = new Intent(this, SimplePhotoFrameActivity.class);
                    } else {
                        intent = new Intent(this, FeatureEraserActivity.class);
                    }
                    intent.setData(photoUri);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "please select another image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
