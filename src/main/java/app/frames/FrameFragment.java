/*
 * Shows frame images grouped into tabbed pages, read from a JSON file in Firebase Storage and
 * cached in internal storage. On view creation the stored read day picks the path: on a new day
 * the file is downloaded, and on the same day the cached copy is parsed. A download is written to
 * the cache, the day is saved, and the cache is parsed again. Parsing fills the static page names
 * and page-to-files map, then requests native ads and builds the pager. Each page fragment reads
 * those statics to fill a grid that mixes frame paths with ads, and a tap on a frame goes to the
 * static listener together with the base path.
 */
package app.frames;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mountain.photoframes.R;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameFragment extends Fragment  {

    /**
     * The listener goes into a static field shared by every instance, so a newer call replaces it
     * for all pages. It is not kept in the fragment's arguments.
     */
    public static Fragment newInstance(FrameSelectListener listener) {
        FrameFragment.listener = listener;
        return new FrameFragment();
    }

    /**
     * Root reference of the default Firebase Storage bucket, assigned on each download attempt.
     */
    public static StorageReference storage;

    /**
     * These are static so the static nested adapter and page fragments can read them. parsePages
     * replaces each collection whole instead of editing it in place.
     */
    private static List<String> pageNames = new ArrayList<>();
    private static Map<String, List<String>> pageFiles = new HashMap<>();
    /**
     * Rebuilt by every page fragment as it creates its view, so it holds the items of the page
     * built most recently. Each grid adapter keeps its own array reference.
     */
    private static FrameItem[] frameImages;
    /**
     * Set in onCreate and read by the page fragments, so pages can only be built after a
     * FrameFragment has been created.
     */
    private static SharedPreferences prefs;
    private static final String TAG = "FrameFragment";
    private Activity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView noDataView;
    private FirebaseStorage firebase;
    private static FrameSelectListener listener;
    /**
     * Becomes true once setupPager shows pages. The failure paths check it so the no-data text
     * appears only when nothing is on screen.
     */
    private boolean pagerReady = false;

    public FrameFragment() {
        firebase = FirebaseStorage.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the download and cache callbacks, which use it for file access after the
        // network work finishes.
        activity = getActivity();
        prefs = getActivity().getSharedPreferences("prefnamephotfssss",Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Read from app preferences each time a view is created. Every frame path is placed after
        // it, both in the grid and in what is passed to the listener.
        basePath = AppPrefs.getInstance().getBgRootPath();

        // showing banner ad
        AdHelper.showBanner(getContext(), (LinearLayout) view.findViewById(R.id.adConatiner));

        tabLayout = (TabLayout) view.findViewById(R.id.mTabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The selected tab is stored so setupPager can reopen the same page later.
                saveSelectedPage(i);
            }
        });

        noDataView = (TextView) view.findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);

        // Only the same date counts as read and uses the cache.
        int readingDay = getLastReadDay();
        int currentDay = AppHelper.today();
        // On the first run the stored day is 0, which never equals a stamp from today(), so the
        // file is downloaded.
        if(readingDay != currentDay) {
            fetchPagesFromStorage();
        } else {
            loadCachedPages();
        }
    }

    /**
     * Filled when ads arrive and shared by all page fragments. It stays null until then, so grids
     * built earlier get no ad slots.
     */
    private static ArrayList<NativeAdDetails> nativeAds;

    /**
     * Starts the ad request and then builds the pager at once without waiting. Ads reach only the
     * pages whose views are created after onReceiveAd has run.
     */
    private void loadNativeAds(){

        final StartAppNativeAd nativeAdLoader = new StartAppNativeAd(getActivity());

        // Asks for two ads with their images fetched by the SDK.
        NativeAdPreferences nativePreferences = new NativeAdPreferences()
                .setAdsNumber(2)                // Load two ads
                .setAutoBitmapDownload(true)    // Retrieve ad's images automatically
                .setPrimaryImageSize(5);
        nativeAdLoader.loadAd(nativePreferences, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                nativeAds = nativeAdLoader.getNativeAds();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
            }
        });
        setupPager();
    }

    private void setupPager() {
        // Needs at least one page.
        if(isAdded() && getContext() != null && pageNames.size() > 0) {
            // On the first build, a new adapter is set and the tab strip is bound to the pager. On
            // later builds, the existing adapter is told that the page list changed.
            if(pagerAdapter ==  null) {
                FramePagerAdapter adapter = new FramePagerAdapter(getChildFragmentManager());

                viewPager.setAdapter(adapter);

                tabLayout.setupWithViewPager(viewPager);
                // Restores the page selected last time, or the first page when none was saved.
                tabLayout.setScrollPosition(getSavedPage(), 0.0F, true);
                viewPager.setCurrentItem(getSavedPage());

            } else {
                pagerAdapter.notifyDataSetChanged();
                tabLayout.setScrollPosition(getSavedPage(), 0.0F, true);
                viewPager.setCurrentItem(getSavedPage());
            }

            pagerReady = true;
            // Hides the no-data text that an earlier failure may have shown.
            noDataView.setVisibility(View.GONE);
        } else pagerReady = false;
    }

    private void loadCachedPages() {
        // The cache lives in the app's private files directory. With no file, nothing is parsed,
        // and the current pages and no-data text stay as they are.
        File rfile = new File(activity.getFilesDir(),"bggfi");
        if(rfile.isFile() && rfile.exists()) {
            try {
                parsePages(readAll(new FileReader(rfile)));
            }catch (IOException e) {
                e.printStackTrace();
                // Resetting the day to 0 makes the next view creation download the file again.
                saveLastReadDay(0);
            }
        }
    }

    private void fetchPagesFromStorage() {
        // Downloads to a temporary file, copies the text into the private cache and parses that
        // cache. On failure, the existing cache is parsed instead.
        storage = firebase.getReference();

        // getting storage file path
        String fullPath = AppPrefs.getInstance().getBgFilePath();

        // reference to the bg file, bg.txt when no path is set
        StorageReference storageRef =
                storage.child((fullPath.isEmpty()) ? "bg.txt" : fullPath);

        try {
            // createTempFile inserts its own generated part between the prefix and suffix. The
            // file is deleted after it is read, or when the download fails.
            final File bgFile = File.createTempFile("bgg", "txt");
            storageRef.getFile(bgFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        try {

                            // The whole file is read into memory before the temporary file is
                            // deleted.
                            String res = readAll(new FileReader(bgFile));
                            bgFile.delete();

                            // MODE_PRIVATE overwrites any earlier cache file.
                            try (FileOutputStream outputStream = activity.openFileOutput("bggfi", Context.MODE_PRIVATE)) {
                                outputStream.write(res.getBytes());
                            }

                            // The day is saved only after the cache has been written. A failed
                            // write therefore keeps the old day, and the next view creation tries
                            // the download again.
                            saveLastReadDay(AppHelper.today());
                            loadCachedPages();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.d(TAG, "FrameFragment.readFirebaseStorage Failure Exception" + exception.getMessage());
                        bgFile.delete();
                        loadCachedPages();
                        // Shows the no-data text only if no pages are on screen, including pages
                        // that the old cache just produced.
                        if (!pagerReady) noDataView.setVisibility(View.VISIBLE);
                    }
                });
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "FrameFragment.readFirebaseStorage IOException" + e.getMessage());
            loadCachedPages();
        }
        // Runs right after the download starts and before either listener. Cached pages therefore
        // appear while the download is pending, and they are parsed again when a download
        // succeeds.
        loadCachedPages();
    }

    /**
     * Joins lines with no separator, so every line break is dropped. JSON does not need them
     * outside of strings.
     */
    private String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(rd);
        String cp;
        while ((cp = reader.readLine()) != null)
            sb.append(cp);

        reader.close();
        return sb.toString();
    }

    /**
     * Expects total_page, a files object that maps "1" to "N" to page names, and a details object
     * that maps each name to an array of file names. For example, with total_page 2, files
     * {"1":"A","2":"B"} and details holding only A, the read for B throws and nothing is replaced.
     */
    private void parsePages(String json) {
        try {
            try {

                JSONObject reader = new JSONObject(json);
                int totalPages = reader.getInt("total_page");
                // Read into new lists, so a failed parse leaves the pages shown so far whole.
                List<String> names = new ArrayList<>();

                JSONObject pageNameList = reader.getJSONObject("files");

                // Names are looked up by 1-based string keys, so total_page 3 reads "1", "2" and
                // "3". A missing key throws.
                for (int i = 0; i < totalPages; i++) {
                    String pg = pageNameList.getString("" + (i + 1));
                    names.add(pg);
                }
                Map<String, List<String>> filesByPage = new HashMap<>();
                // Reading page image file list
                JSONObject pageFileList = reader.getJSONObject("details");

                for(String pg : names) {
                    List<String> files = new ArrayList<>();
                    JSONArray pf = pageFileList.getJSONArray(pg);
                    for (int i = 0; i < pf.length(); i++) {
                        // Each entry is stored as page/file, so page A with x.png gives "A/x.png",
                        // which the grid later places after basePath.
                        String pp = pg + "/" + pf.getString(i);
                        files.add(pp);
                    }
                    // A page name listed twice maps to one entry, and its tab appears twice.
                    filesByPage.put(pg, files);
                }
                pageNames = names;
                pageFiles = filesByPage;
                // loadNativeAds also builds the pager, so pages appear only after a complete
                // parse.
                loadNativeAds();
            } catch (JSONException e) {
                e.printStackTrace();
                // The day is reset so the next view creation downloads again instead of reusing a
                // cache that does not parse.
                saveLastReadDay(0);
                if (!pagerReady) noDataView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveLastReadDay(0);
            if (!pagerReady) noDataView.setVisibility(View.VISIBLE);
            Log.i("BgFragment", "Exception:" + e.getMessage());
        }
    }

    private int getLastReadDay() {
        // Returns 0 when nothing was saved, which never matches a real stamp.
        return prefs.getInt("bggreadingdate",0);
    }

    private void saveLastReadDay(int day) {
        prefs.edit().putInt("bggreadingdate",day).apply();
    }

    /**
     * Returns 0, the first tab, when nothing was saved.
     */
    private int getSavedPage() {
        return prefs.getInt("pagebggselecind",0);
    }

    private void saveSelectedPage(int page) {
        prefs.edit().putInt("pagebggselecind", page).apply();
    }

    /**
     * Replaced with the preference value in onViewCreated.
     */
    private static String basePath = "hghghd";

    FramePagerAdapter pagerAdapter;

    /**
     * The count and titles come from the static pageNames, so notifyDataSetChanged picks up a
     * newer parse.
     */
    public static class FramePagerAdapter extends FragmentPagerAdapter {

        public FramePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Passes a 1-based position in the arguments, and the page fragment turns it back into
            // an index.
            Fragment pageFragment = new FramePageFragment();
            Bundle args = new Bundle();
            args.putInt("posarg", position + 1);
            pageFragment.setArguments(args);
            return pageFragment;
        }

        @Override
        public int getCount() {
            return pageNames.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return pageNames.get(pos);
        }
    }

    /**
     * Builds its grid from the statics when its view is created. It keeps those items until its
     * view is created again.
     */
    public static class FramePageFragment extends Fragment {
        private int pageIndex = 0;
        public FramePageFragment() {}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.frame_inside_fragment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            GridView gridview = (GridView) view.findViewById(R.id.gridView_suitchild);
            RelativeLayout rlayout = (RelativeLayout) view.findViewById(R.id.imageView_layout_suit);

            pageIndex = getArguments().getInt("posarg") - 1;

            // The index must still be valid in the current pageNames, and the page name must be a
            // key in pageFiles.
            String pgName = pageNames.get(pageIndex);

            List<String> files = pageFiles.get(pgName);

            // The array has room for every file plus every loaded ad, so 7 files and 2 ads give 9
            // slots.
            if(nativeAds != null) frameImages = new FrameItem[files.size() + nativeAds.size()];
            else frameImages = new FrameItem[files.size()];

            // The ad interval is drawn at random from 3, 4 or 5 each time the page is built.
            int adInterval = new Random().nextInt(3) + 3;

            int fileInd = 0;
            int adInd = 0;
            for(int i = 0; i < frameImages.length; i++) {
                FrameItem frameItem = new FrameItem();
                // Example with interval 3, 7 files and 2 ads: slots 3 and 6 take ads, and the
                // other seven slots take files 0 to 6. Because the slot count equals files plus
                // ads, every slot is filled. Ads left over when the interval slots run out go
                // after the last file.
                if (i != 0 && i % adInterval == 0 && nativeAds != null && adInd < nativeAds.size()) {
                    frameItem.imagePath = "nativeads";
                    frameItem.nativeAd = nativeAds.get(adInd);
                    frameImages[i] = frameItem;
                    adInd++;
                } else if (fileInd < files.size()){
                    frameItem.imagePath = files.get(fileInd);
                    frameImages[i] = frameItem;
                    fileInd++;
                } else if (nativeAds != null && adInd < nativeAds.size()) {
                    frameItem.imagePath = "nativeads";
                    frameItem.nativeAd = nativeAds.get(adInd);
                    frameImages[i] = frameItem;
                    adInd++;
                }
            }

            // The adapter gets the array built just above, so a later page build does not change
            // this grid.
            gridview.setAdapter(new ImageAdapter(getActivity(), frameImages));
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    FrameItem frameItem = ((ImageAdapter) parent.getAdapter()).getFrame(position);
                    // File items always contain a slash, so they can never match the ad marker.
                    if (frameItem.imagePath.equals("nativeads")) {
                        if (frameItem.nativeAd != null)
                            frameItem.nativeAd.sendClick(getContext());
                    } else if (listener != null) {
                        // The path passed on is page/file, and the base path is passed separately.
                        listener.onFrameSelected(frameItem.imagePath, basePath);
                    }
                }
            });

            boolean state = prefs.getBoolean("suitlockPos" + pageIndex, true);
            final int index = pageIndex;
            rlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Receives the page-relative frame path and the base path, which the grid joins with a slash.
     */
    public interface FrameSelectListener {
        void onFrameSelected(String path, String basePath);
    }

    /**
     * Binds FrameItem slots to grid cells. File frames load from basePath plus their path, and ad
     * frames load from the ad's image URL.
     */
    public static class ImageAdapter extends BaseAdapter {
        private Context context;
        FrameItem[] frames;
        private int frameWidth;
        private int frameHeight;

        public ImageAdapter(Context c, FrameItem[] frames) {
            context = c;
            this.frames = frames;
            // 110 by 150 dp is the size Glide decodes file frames to, which is 220 by 300 px at
            // density 2.0.
            frameWidth = AppHelper.dpToPx(context, 110);
            frameHeight = AppHelper.dpToPx(context, 150);
        }

        public FrameItem getFrame(int pos) {
            return frames[pos];
        }

        class ViewHolder {
            public ImageView imageView;
            public TextView adIcon;
        }

        public int getCount() {
            return frames.length;
        }

        /**
         * Returns the position itself; the click handler reads items through getFrame instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new cell gets a fixed 110 by 150 dp frame and a holder. A recycled cell reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.imageview_layout, null);
                holder = new ViewHolder();
                RelativeLayout relImgParent = (RelativeLayout)
                        convertView.findViewById(R.id.rel_img_parent);
                int width = AppHelper.dpToPx(this.context, 110);
                int height = AppHelper.dpToPx(this.context, 150);
                // The cast needs rel_img_parent to sit inside a LinearLayout in the item layout.
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) relImgParent.getLayoutParams();
                params.width = width;
                params.height = height;
                relImgParent.setLayoutParams(params);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.adIcon = (TextView) convertView.findViewById(R.id.ad_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                RequestOptions options = new RequestOptions().centerCrop().override(frameWidth, frameHeight);
                if (frames[position].imagePath.equals("nativeads")) {
                    NativeAdDetails ad = frames[position].nativeAd;
                    if(ad != null) {
                        // An impression is sent every time the cell is bound, including when it
                        // scrolls back into view.
                        ad.sendImpression(context.getApplicationContext());
                        Glide.with(context.getApplicationContext())
                                .load(""+ad.getImageUrl()).into(holder.imageView);
                        holder.adIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    // File frames are center-cropped to the cell size; ad images load without
                    // these options.
                    Glide.with(context.getApplicationContext())
                            .load(basePath + "/" + frames[position].imagePath).apply(options).into(holder.imageView);
                    holder.adIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Load errors are only logged, and the cell is left as it was.
                Log.d(TAG, "FrameFragment.ImageAdapter getViewException"+e.getMessage());
            }

            return convertView;
        }
    }
}
