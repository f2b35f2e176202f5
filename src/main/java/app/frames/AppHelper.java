/*
 * Static helpers shared across the app: screen measurements, unit conversion, a day stamp, theme
 * lookups, Volley image loading, and a list of other apps read from a JSON endpoint. init must run
 * before appContext, screenWidth or screenHeight are read, because they stay unset until then.
 * Image and list loads go through the application's shared ImageLoader and request queue, and they
 * deliver their results to callbacks instead of returning them. The app list and its URL live in
 * static fields, so every caller in the process sees the same cached copy.
 */
package app.frames;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solraria.photoframes.MyCustomApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {
    public static Context appContext;
    public static int screenWidth;
    public static int screenHeight;
    public static int unitSize;
    private static DisplayMetrics metrics;
    private static final String LOG_TAG = "AppHelper";

    /**
     * Stores the context and reads the display metrics once. The sizes are not updated later, for
     * example after a rotation.
     */
    public static void init(Context context){
        appContext = context;
        metrics = appContext.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Uses the system display density, so 110 dp at density 2.0 gives 220 px. The int cast
     * truncates, so 1 dp at density 1.5 gives 1.
     */
    public static int dpToPx(Context context, int dp){
        Resources r = context.getResources();
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Today as year * 1000 + day of the year, e.g. 2026347, the stamp the frame lists save when
     * read, so only the same date matches.
     */
    static int today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the raw data word of the resolved attribute, such as a packed color. Passing true
     * makes a reference resolve to its final value.
     */
    public static int resolveThemeAttr(Context context, int attrRes) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    /**
     * Volley's ImageLoader can call onResponse once at once with no bitmap when the image is not
     * cached, then again with the image. The null check skips that empty call. Errors are only
     * logged.
     */
    public static void loadImageInto(String url, final ImageView imageView){
        MyCustomApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                if (response.getBitmap() != null && imageView != null) imageView.setImageBitmap(response.getBitmap());
            }
        });
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bm);
    }

    /**
     * Works like loadImageInto but hands the bitmap to the callback. When the image is cached, the
     * callback can run during the immediate first response. It is never called on error.
     */
    public static void loadBitmap(String url, final BitmapCallback callback){
        MyCustomApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Image Load Error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                if (response.getBitmap() != null && callback != null) callback.onBitmapLoaded(response.getBitmap());
            }
        });
    }

    /**
     * Process-wide cache of the last list loaded, and the URL it was loaded from; a later call for
     * that URL returns it without a network request.
     */
    static List<AppEntry> appList = new ArrayList<>();
    static String appListUrl;
    /**
     * One entry of the app list; each field is taken straight from the matching key of a JSON
     * item.
     */
    public static class AppEntry {
        public String packageName;
        public String redirectUrl;
        public String name;
        public String iconUrl;

        public AppEntry(String packageName, String redirectUrl, String name, String iconUrl) {
            this.packageName = packageName;
            this.redirectUrl = redirectUrl;
            this.name = name;
            this.iconUrl = iconUrl;
        }
    }

    public interface AppListCallback {
        void onAppsLoaded(List<AppEntry> apps);
    }

    /**
     * A non-empty cached list is returned at once when it was loaded from this URL; any other URL
     * is fetched into a new list.
     */
    public static void loadAppList(final Context context, final AppListCallback callback, final String url) {
        // A cached list is reused only for the exact same URL, and a null URL never uses the
        // cache. The callback receives the cached list object itself.
        if (appList.size() >= 1 && url != null && url.equals(appListUrl)) {
            if (callback != null) callback.onAppsLoaded(appList);
            return;
        }
        // Hidden again on both the response path and the error path.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");

        JsonObjectRequest appListReq = new JsonObjectRequest(Request.Method.GET,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(LOG_TAG, response.toString());
                progressDialog.hide();
                try {
                    // Parsing json object response
                    // response will be a json object
                    boolean success = response.getBoolean("status");
                    if (success) {

                        JSONArray apps = (JSONArray)response.get("applist");

                        if(apps != null)
                        {
                            // Replaced only once the array is read, so a failed request keeps the
                            // old entries; the list handed out before stays as its holder shows it.
                            appList = new ArrayList<>();
                            appListUrl = url;
                            for(int i=0;i<apps.length();i++)
                            {
                                JSONObject appPair = apps.getJSONObject(i);
                                if(appPair != null)
                                {
                                    String name = appPair.getString("name");
                                    String packageName = appPair.getString("package_name");
                                    String redirectUrl = appPair.getString("redirect_url");
                                    String iconUrl = appPair.getString("app_icon_url");

                                    // Entries for the running app's own package are skipped, so
                                    // the app never lists itself.
                                    if(!packageName.equals("" + context.getPackageName()))
                                    {
                                        appList.add(new AppEntry(packageName, redirectUrl, name, iconUrl));
                                    }
                                }
                            }

                            // If every entry is filtered out or the array is empty, the callback
                            // is not called, but the empty list and its URL are still stored. The
                            // next call then fetches again, because the cache check needs at least
                            // one entry.
                            if (appList != null && appList.size() > 0) {
                                if (callback != null) callback.onAppsLoaded(appList);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(LOG_TAG, "Error: " + error.getMessage());
                progressDialog.hide();
            }
        });
        // Queued on the application's shared queue. Both listeners run later, after this method
        // has returned.
        MyCustomApplication.getInstance().addToRequestQueue(appListReq,
                "approtag");
    }
}
