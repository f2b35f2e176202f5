package com.bramerel.frame;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.mountain.photoframes.R;
import com.pelrotor.android.device.ConnectivityKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.frames.AddTextFragment;
import app.frames.AppHelper;
import app.frames.AppPrefs;
import appView.CustomStickerView;

/**
 * Base of every screen: storage permission and network checks, the editors' sticker tools (text
 * and image stickers on a CustomStickerView, with their borders hidden before a capture), the
 * splash and version settings of the home screen, and bitmap recycling.
 */
public class PhotoBaseActivity extends AppCompatActivity {
    private static final String TAG = "PhotoBaseActivity";
    private static final String PICKER_TAG = "myfragment";
    /**
     * Null until setStickerView is called; every use checks for that.
     */
    private CustomStickerView stickerView;

    /** The permission that lets this SDK read the user's pictures. */
    private static String storagePermission() {
        // From Android 13 (TIRAMISU) the media-images permission takes the place of the storage
        // one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * True when the picture-read permission is held. Otherwise it is requested under
     * requestCode, false is returned, and a grant later calls onStoragePermissionGranted.
     */
    public boolean hasStoragePermission(int requestCode) {
        // Before Android 6 (M), permissions are granted at install time, so there is nothing to
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(storagePermission()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives in onRequestPermissionsResult.
        requestPermissions(new String[]{storagePermission()}, requestCode);
        return false;
    }

    /** Hook called once the user grants the picture-read permission; screens that asked for it override it. */
    public void onStoragePermissionGranted() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code counts, and only the first entry is checked, since hasStoragePermission
        // asks for a single permission. A refusal calls nothing.
        if (permissions.length > 0 && storagePermission().equals(permissions[0])
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onStoragePermissionGranted();
        }
    }

    /** Whether the active network is connected. */
    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo is null when there is no active network.
        NetworkInfo info = ConnectivityKt.getConnectivityManager(this).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the home screen shows its splash screen (resource bool splash_enabled). */
    public boolean isSplashEnabled() {
        return getResources().getBoolean(R.bool.splash_enabled);
    }

    /** The layer the sticker tools add to. */
    public void setStickerView(CustomStickerView stickerView) {
        this.stickerView = stickerView;
    }

    /** Hides the sticker borders before a save; the editors then capture and save. */
    public void hideStickerBordersForSave() {
        // Does nothing on screens with no sticker layer.
        if (stickerView != null) {
            stickerView.hideBorders();
        }
    }

    /** Hides the sticker borders before a preview; the editors then capture and show it. */
    public void hideStickerBordersForPreview() {
        if (stickerView != null) {
            stickerView.hideBorders();
        }
    }

    /** The "preview" tool. */
    public void onPreviewClicked() {
        hideStickerBordersForPreview();
    }

    /** The "text" tool: asks for a text, which becomes a text sticker. */
    public void showTextStickerDialog() {
        AddTextFragment dialog = new AddTextFragment();
        dialog.setCallback(new AddTextFragment.TextCallback() {
            @Override
            public void onTextEntered(String text) {
                // Blank or whitespace-only text adds no sticker.
                if (stickerView != null && text.trim().length() > 0) {
                    stickerView.addTextSticker(text);
                }
            }
        });
        dialog.show(getFragmentManager(), "addtext");
    }

    /** The "sticker" tool: shows the sticker picker over the editor. */
    public void showStickerPicker() {
        // At most one picker: asking again while it is shown does nothing.
        if (getFragmentManager().findFragmentByTag(PICKER_TAG) != null) {
            return;
        }
        getFragmentManager().beginTransaction().add(R.id.frag_container, new StickerFragment(), PICKER_TAG).commit();
        // The header is hidden while the picker covers the editor; addSticker shows it again.
        View header = findViewById(R.id.header);
        if (header != null) {
            header.setVisibility(View.GONE);
        }
    }

    /** Closes the picker and adds the sticker image at url once it is loaded. */
    private void addSticker(String url) {
        // The picker closes before the image loads, so it is already gone during a slow download.
        Fragment picker = getFragmentManager().findFragmentByTag(PICKER_TAG);
        if (picker != null) {
            getFragmentManager().beginTransaction().remove(picker).commit();
        }
        View header = findViewById(R.id.header);
        if (header != null) {
            header.setVisibility(View.VISIBLE);
        }
        // Uses the application context, so the load is not bound to this activity's lifecycle; the
        // null check covers a load that finishes before a sticker layer is set.
        Glide.with(getApplicationContext()).asBitmap().load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (stickerView != null) {
                            stickerView.addImageSticker(bitmap);
                        }
                    }
                });
    }

    /** Recycles a bitmap that is set and not yet recycled. */
    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The sticker picker: one grid of the sticker images named by the sticker list file
     * (AppPrefs alt file path, fetched from storage; JSON as FrameFragment2 reads it, all pages
     * together), loaded from the alt root path. A tap hands the image to the activity.
     */
    public static class StickerFragment extends Fragment {
        private GridView grid;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            grid = new GridView(context);
            grid.setNumColumns(4);
            grid.setBackgroundColor(Color.WHITE);
            int pad = AppHelper.dpToPx(context, 4);
            grid.setPadding(pad, pad, pad, pad);
            grid.setHorizontalSpacing(pad);
            grid.setVerticalSpacing(pad);
            return grid;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String filePath = AppPrefs.getInstance().getAltFilePath();
            // As for the frame list, an empty stored path falls back to a default name.
            if (filePath.isEmpty()) {
                filePath = "sticker.txt";
            }
            try {
                // A new temporary file each time the picker opens; it is deleted on success and on
                // failure alike.
                final File listFile = File.createTempFile("sticker", "txt", getContext().getCacheDir());
                FirebaseStorage.getInstance().getReference().child(filePath).getFile(listFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                                List<String> names = readStickerNames(listFile);
                                listFile.delete();
                                // The download may finish after the fragment has been removed;
                                // nothing is shown then.
                                if (isAdded()) {
                                    showStickers(names);
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                listFile.delete();
                                Log.d(TAG, "Sticker list not loaded: " + e.getMessage());
                                if (isAdded()) {
                                    Toast.makeText(getContext(), "Stickers could not be loaded", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } catch (IOException e) {
                // The temporary file could not be created; the picker then stays empty.
                Log.d(TAG, "Sticker list not loaded: " + e.getMessage());
            }
        }

        /** Every file of every page, as "page/file", in page order; empty when unreadable. */
        private static List<String> readStickerNames(File file) {
            List<String> names = new ArrayList<>();
            try {
                StringBuilder text = new StringBuilder();
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                // Line breaks are dropped, which JSON does not need between tokens.
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
                reader.close();
                JSONObject json = new JSONObject(text.toString());
                // Pages are numbered 1 to total_page. files maps each number, as a string key, to
                // a page name, and details maps that name to its files; e.g.
                // {"total_page":1,"files":{"1":"a"},"details":{"a":["x.png"]}} yields "a/x.png".
                int totalPages = json.getInt("total_page");
                JSONObject files = json.getJSONObject("files");
                JSONObject details = json.getJSONObject("details");
                for (int i = 1; i <= totalPages; i++) {
                    String page = files.getString("" + i);
                    JSONArray arr = details.getJSONArray(page);
                    for (int j = 0; j < arr.length(); j++) {
                        names.add(page + "/" + arr.getString(j));
                    }
                }
            } catch (IOException | JSONException e) {
                Log.d(TAG, "Sticker list unreadable: " + e.getMessage());
            }
            return names;
        }

        private void showStickers(final List<String> names) {
            final List<String> urls = new ArrayList<>();
            for (String name : names) {
                // Each URL is the alt root path, a slash, then page/file.
                urls.add(AppPrefs.getInstance().getAltRootPath() + "/" + name);
            }
            grid.setAdapter(new ImageGridAdapter(getContext().getApplicationContext(), urls,
                    AppHelper.dpToPx(getContext(), 80), ImageView.ScaleType.FIT_CENTER));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((PhotoBaseActivity) getActivity()).addSticker(urls.get(position));
                }
            });
        }
    }

    /** A grid of square cells, each showing the image at one path or URL. */
    public static class ImageGridAdapter extends BaseAdapter {
        private final Context context;
        private final List<String> paths;
        private final int cellSize;
        private final ImageView.ScaleType scaleType;

        public ImageGridAdapter(Context context, List<String> paths, int cellSize, ImageView.ScaleType scaleType) {
            this.context = context;
            this.paths = paths;
            this.cellSize = cellSize;
            this.scaleType = scaleType;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, and only its image is reloaded; Glide cancels
            // the earlier load into the same ImageView.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                imageView.setScaleType(scaleType);
            }
            Glide.with(context)
                    .load(paths.get(position))
                    .apply(new RequestOptions().override(cellSize, cellSize))
                    .into(imageView);
            return imageView;
        }
    }
}
