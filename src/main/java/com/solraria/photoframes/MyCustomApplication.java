/*
 * Application subclass that sets up multidex and the mobile ads SDK and keeps a static reference
 * to itself. It lazily builds one Volley request queue and an image loader that shares it.
 */
package com.solraria.photoframes;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.mountain.photoframes.R;

import app.frames.BitmapLruCache;

public class MyCustomApplication extends Application {

    private static MyCustomApplication instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;



    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs.
        instance = this;
        MobileAds.initialize(this, getString(R.string.admob_app_key));

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load from the start.
        MultiDex.install(this);
    }

    public static synchronized MyCustomApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Built on getRequestQueue, so the loader and direct requests share one queue, with
            // bitmaps kept in a BitmapLruCache.
            imageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
        }

        return this.imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag becomes "MyApplication", so such requests can be cancelled together
        // by that tag.
        req.setTag(TextUtils.isEmpty(tag) ? "MyApplication" : tag);
        getRequestQueue().add(req);
    }

}
