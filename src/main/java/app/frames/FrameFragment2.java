/*
 * Shows picture frames grouped into tabbed pages, with a grid of thumbnails on each page and
 * native ads mixed in among them. A JSON catalogue is fetched from Firebase Storage when the
 * stored read day differs from today and is copied to private storage; otherwise the stored copy
 * is read. parseFrameJson fills the static pageNames and pageFrames, then loadNativeAds requests
 * ads and calls setupPager. setupPager builds or refreshes the ViewPager, whose FrameGridFragment
 * children read those statics. A tap on a frame passes its relative path and the configured root
 * path to the static FrameSelectListener given to newInstance.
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

public  class FrameFragment2 extends Fragment {


    /**
     * Static so the static nested adapter and grid fragment can read it; onViewCreated replaces it
     * from AppPrefs before any page is built.
     */
    private static String rootPath = "hghghd";
    private Activity activity;
    private static final String logTag = "FrameFragment2";
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    public static StorageReference storageRef;
    /**
     * Read directly by FramePagerAdapter and FrameGridFragment; parseFrameJson swaps in whole new
     * collections rather than editing these in place.
     */
    private static List<String> pageNames = new ArrayList<>();
    private static Map<String, List<String>> pageFrames = new HashMap<>();
    private TextView noDataView;
    private TabLayout tabLayout;
    /**
     * Each FrameGridFragment overwrites this when its view is created, while its adapter keeps the
     * array it was handed.
     */
    private static FrameItem[] frameItems;
    /**
     * Set only from the ad callback, so grids built before it fires get no ad cells.
     */
    private static ArrayList<NativeAdDetails> nativeAds;
    private ViewPager viewPager;
    /**
     * Records whether the last setupPager call found pages to show; failure paths check it before
     * revealing the no-data text.
     */
    private boolean pagerReady = false;
    FramePagerAdapter pagerAdapter;
    private static SharedPreferences prefs;
    /**
     * Static, so it outlives this fragment instance and the latest newInstance call wins.
     */
    private static FrameSelectListener listener;


    public static Fragment newInstance(FrameSelectListener listener) {
        FrameFragment2.listener = listener;
        return new FrameFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Holds the last catalogue read day and the selected tab index.
        prefs =getActivity().getSharedPreferences("prefnamephotfssss", Context.MODE_PRIVATE);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_fragment, null, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before loading, so thumbnails and selection callbacks use the currently configured
        // root.
        rootPath = AppPrefs.getInstance().getFrameRootPath();

        AdHelper.showBanner(getContext(), (LinearLayout) view.findViewById(R.id.adConatiner));

        tabLayout = (TabLayout) view.findViewById(R.id.mTabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Persisting the tab lets the next setupPager call restore it.
                saveSelectedPage(position);
            }
        });
        noDataView = (TextView) view.findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);
        // the cloud file is downloaded again at most once a day
        if (getLastReadDay() != AppHelper.today()) {

            // Any stored day other than today's, including the 0 written after failures, leads
            // here.
            downloadFrames();

        } else {
            loadFramesFromFile();
        }



    }


    /**
     * Asks for two native ads, but setupPager runs right away instead of waiting for the ad
     * callback.
     */
    private void loadNativeAds() {

        final StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());
        nativeAd.loadAd(new NativeAdPreferences()
                        .setAdsNumber(2)
                        .setAutoBitmapDownload(true)
                        .setPrimaryImageSize(5),
                new AdEventListener() {

                    @Override
                    public void onReceiveAd(Ad ad) {
                        // No pager refresh follows, so grids already built keep the cells they
                        // have.
                        nativeAds = nativeAd.getNativeAds();

                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {

                    }
                });
        setupPager();
    }

    /**
     * The pager is only built while the fragment is attached and there is at least one page;
     * with none it stays unset and pagerReady is false.
     */
    private void setupPager() {

        if (isAdded()) {
            if (getContext() != null) {
                if(pageNames.size()>0){
                    // The first call creates the adapter and links the tabs; later calls only
                    // notify, so the page count follows the new pageNames. Both branches return to
                    // the saved tab.
                    if(pagerAdapter==null){
                        pagerAdapter = new FramePagerAdapter(getChildFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);
                        tabLayout.setScrollPosition(getSelectedPage(),0,true);
                        viewPager.setCurrentItem(getSelectedPage());
                    }else{
                        pagerAdapter.notifyDataSetChanged();
                        tabLayout.setScrollPosition(getSelectedPage(),0,true);
                        viewPager.setCurrentItem(getSelectedPage());
                    }
                    pagerReady=true;
                    noDataView.setVisibility(View.GONE);
                }else{
                    pagerReady=false;
                }
            } else {
                pagerReady = false;
            }

        }else {
            pagerReady = false;

        }

    }




    /**
     * Parses the stored catalogue copy. If no copy exists nothing happens and the pager stays as
     * it was; a read error resets the day to 0 so the next onViewCreated downloads again.
     */
    private void loadFramesFromFile() {
        File ff = new File(activity.getFilesDir(), "framefilename");
        if (ff.isFile() && ff.exists()) {
            try {
                String json = readText(new FileReader(ff));
                parseFrameJson(json);
            } catch (IOException e) {
                e.printStackTrace();
                saveLastReadDay(0);
            }

        }
    }

    private void downloadFrames() {
        storageRef = storage.getReference();
        String filePath = AppPrefs.getInstance().getFrameFilePath();
        // getFrameFilePath defaults to "filepath", so this fallback applies only when an empty
        // string was stored.
        if (filePath.isEmpty()) {
            filePath = "frame.txt";
        }
        StorageReference imagesRef = storageRef.child(filePath);
        try {

            final File tmpFrameFile = File.createTempFile("frame", "txt");
            imagesRef.getFile(tmpFrameFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    try {
                        String json = readText(new FileReader(tmpFrameFile));
                        // readText joins lines with no separators; JSON is unaffected, since its
                        // strings cannot hold raw line breaks.
                        tmpFrameFile.delete();

                        try (FileOutputStream outputStream = activity.openFileOutput("framefilename", Context.MODE_PRIVATE)) {
                            outputStream.write(json.getBytes());
                        }
                        // The day is saved only after the copy is written, so a failed write keeps
                        // the old day and the download is tried again next time.
                        saveLastReadDay(AppHelper.today());
                        loadFramesFromFile();
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d(logTag, "FrameFragment.readFirebaseStorage Failure Exception" + exception.getMessage());
                    tmpFrameFile.delete();
                    loadFramesFromFile();
                    // If no pager was built from an older copy, the user sees the no-data text.
                    if (!pagerReady) noDataView.setVisibility(View.VISIBLE);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(logTag, "FrameFragment.readFirebaseStorage IOException" + e.getMessage());
            loadFramesFromFile();

        }
        // Runs before either callback, so a copy saved on an earlier day fills the pager while the
        // download is pending; on success the new copy is parsed again.
        loadFramesFromFile();
    }


    /**
     * One tab's grid; it takes its page from the one-based "posarg" argument and builds a
     * FrameItem array that mixes frame paths with native ads.
     */
    public static class FrameGridFragment extends Fragment {
        private int position = 0;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.frame_inside_fragment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            GridView gridview = (GridView) view.findViewById(R.id.gridView_suitchild);
            RelativeLayout relUpLock = (RelativeLayout) view.findViewById(R.id.imageView_layout_suit);

            Bundle args = getArguments();
            // FramePagerAdapter stores position+1, so subtracting one restores the zero-based page
            // index.
            position = args.getInt("posarg") - 1;
            String pageName = pageNames.get(position);
            List<String> sublist = pageFrames.get(pageName);

            if(nativeAds!=null){
                // One slot for every frame plus every loaded ad.
                frameItems = new FrameItem[sublist.size()+nativeAds.size()];
            }else{
                frameItems = new FrameItem[sublist.size()];
            }

            Random rand = new Random();
            // n is 3, 4 or 5, drawn anew for each grid; an ad goes at each nonzero multiple of n
            // while ads remain.
            int n = rand.nextInt(3) + 3;


            int nativeAdsIndex = 0;
            int imagesIndex = 0;
            for (int i = 0; i < frameItems.length; i++) {
                FrameItem fi = new FrameItem();

                // Example: n=3, 5 frames, 2 ads gives 7 slots: frames at 0–2, ad at 3, frames at
                // 4–5, ad at 6.
                if (i != 0 && (i % n == 0) && nativeAds != null && nativeAdsIndex < nativeAds.size()) {//nativeAd
                    fi.imagePath = "nativeads";
                    fi.nativeAd = nativeAds.get(nativeAdsIndex);
                    frameItems[i] = fi;
                    nativeAdsIndex++;

                } else {//frames


                    if (imagesIndex < sublist.size()) {//frame
                        fi.imagePath = sublist.get(imagesIndex);
                        frameItems[i] = fi;
                        imagesIndex++;
                    } else {//nativead
                        if (nativeAds != null) {
                            if (nativeAdsIndex < nativeAds.size()) {
                                fi.imagePath = "nativeads";
                                fi.nativeAd = nativeAds.get(nativeAdsIndex);
                                frameItems[i] = fi;
                                nativeAdsIndex++;
                            }
                        }
                    }
                }
            }


            gridview.setAdapter(new FrameImageAdapter(getActivity(), frameItems));
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Here position is the grid cell index and shadows the field.
                    FrameItem fi = ((FrameImageAdapter) parent.getAdapter()).getFrame(position);
                    // The "nativeads" marker sends the click to the ad; any other path goes to the
                    // listener together with the static rootPath.
                    if (fi.imagePath.equals("nativeads")) {
                        if (fi.nativeAd != null) {
                            fi.nativeAd.sendClick(getContext());
                        }
                    } else {
                        if (listener != null) {
                            listener.onFrameSelected(fi.imagePath, rootPath);
                        }
                    }


                }
            });

            prefs.getBoolean("suitlockPos"+position,true);


            relUpLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }


    }

    /**
     * Concatenates the lines without separators and closes the reader, which also closes the
     * wrapped file reader.
     */
    private String readText(final Reader fileReader) throws IOException {

        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(fileReader);
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }


    /**
     * Binds FrameItems to grid cells 110×150 dp, loading images with Glide. Ad cells show the ad
     * icon and report an impression on each bind, scroll rebinds included.
     */
    public static class FrameImageAdapter extends BaseAdapter {

        private Context adapterContext;
        FrameItem[] frames;
        private int thumbWidth;
        private int thumbHeight;

        public FrameImageAdapter(Context c, FrameItem[] frames) {
            adapterContext = c;
            this.frames = frames;
            thumbWidth = AppHelper.dpToPx(c, 110);
            thumbHeight = AppHelper.dpToPx(c, 150);
        }

        public FrameItem getFrame(int position) {
            return frames[position];
        }

        @Override
        public int getCount() {
            return frames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = (LayoutInflater) adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.imageview_layout, null);
                holder = new ViewHolder();
                RelativeLayout cellLayout = (RelativeLayout) convertView.findViewById(R.id.rel_img_parent);
                int parentWidth = AppHelper.dpToPx(adapterContext, 110);
                int parentHeight = AppHelper.dpToPx(adapterContext, 150);
                // The cast requires the cell layout's parent in imageview_layout to be a
                // LinearLayout.
                LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) cellLayout.getLayoutParams();
                parentParams.width = parentWidth;
                parentParams.height = parentHeight;
                cellLayout.setLayoutParams(parentParams);

                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.adIcon = (TextView) convertView.findViewById(R.id.ad_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            try {
                RequestOptions options = new RequestOptions().centerCrop().override(thumbWidth, thumbHeight);
                // Ad images load without the crop and size options. A frame path already starts
                // with its page name, so root "R" and path "Summer/f1.png" load "R/Summer/f1.png".
                if (frames[position].imagePath.equals("nativeads")) {
                    NativeAdDetails nad = frames[position].nativeAd;
                    if (nad != null) {
                        nad.sendImpression(adapterContext.getApplicationContext());
                        Glide
                                .with(adapterContext.getApplicationContext())
                                .load("" + nad.getImageUrl())
                                .into(holder.imageView);
                        holder.adIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    Glide
                            .with(adapterContext.getApplicationContext())
                            .load(rootPath + "/" + frames[position].imagePath)
                            .apply(options)
                            .into(holder.imageView);
                    holder.adIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.d(logTag, "FrameFragment.ImageAdapter getViewException" + e.getMessage());
            }


            return convertView;
        }

        class ViewHolder {

            public ImageView imageView;
            public TextView adIcon;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Creates a new FrameGridFragment per page, passing the page as a one-based argument.
     */
    public static class FramePagerAdapter extends FragmentPagerAdapter {


        public FramePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new FrameGridFragment();
            Bundle args = new Bundle();
            args.putInt("posarg", position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Follows the static list, so notifyDataSetChanged after a new parse picks up the new
            // page count.
            return pageNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageNames.get(position);
        }
    }

    /**
     * 0 means never read, or reset after a failure.
     */
    private int getLastReadDay() {
        return prefs.getInt("cloudframereadingdate", 0);
    }

    private void saveLastReadDay(final int value) {
        prefs.edit().putInt("cloudframereadingdate", value).apply();
    }

    private int getSelectedPage() {
        return prefs.getInt("pageframeselecind", 0);
    }

    private void saveSelectedPage(int position) {
        prefs.edit().putInt("pageframeselecind", position).apply();
    }


    public interface FrameSelectListener {
        void onFrameSelected(String frameImage, String rootPath);
    }

    /**
     * Expects "total_page" N, "files" mapping "1".."N" to page names, and "details" mapping each
     * name to an array of file names. For example, total_page 2, files {"1":"A","2":"B"} and
     * details {"A":["x.png"],"B":[]} give pages [A,B] with A→[A/x.png] and B→[]. A page name
     * listed twice gives two tabs sharing one list.
     */
    private void parseFrameJson(String json) {
        try {
            JSONObject frameJsonobject = new JSONObject(json);
            int totalPages = frameJsonobject.getInt("total_page");
            // Read into new lists, so a failure partway leaves the pages read before whole.
            List<String> names = new ArrayList<>();
            JSONObject filesJobject = frameJsonobject.getJSONObject("files");
            for (int i = 0; i < totalPages; i++) {
                String pageName = filesJobject.getString("" + (i+1));
                names.add(pageName);
            }

            Map<String, List<String>> framesByPage = new HashMap<>();
            JSONObject details = frameJsonobject.getJSONObject("details");
            for (String pName : names) {
                List<String> singlePageFrames = new ArrayList<>();
                JSONArray arr = details.getJSONArray(pName);
                for (int i = 0; i < arr.length(); i++) {
                    singlePageFrames.add(pName+"/"+arr.getString(i));
                }
                framesByPage.put(pName, singlePageFrames);

            }
            pageNames = names;
            pageFrames = framesByPage;
            // loadNativeAds ends in setupPager, so each successful parse builds or refreshes the
            // pager.
            loadNativeAds();

        } catch (JSONException e) {
            e.printStackTrace();
            // Resetting the day makes the next onViewCreated download the catalogue again.
            saveLastReadDay(0);
            if (!pagerReady) noDataView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            saveLastReadDay(0);
            if (!pagerReady) noDataView.setVisibility(View.VISIBLE);
            Log.i("FrameFragment", "Exception:" + e.getMessage());

        }
    }

}
