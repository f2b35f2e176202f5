package com.solraria.photoframes;

import android.app.Application;
import android.content.Context;
import android.support.d.a_2;
import android.text.TextUtils;

import com.b.a.a.k;
import com.b.a.a.p;
import com.b.a.n;
import com.b.a.o;
import com.google.android.gms.ads.MobileAds;
import com.mountain.photoframes.R;

import app.frames.BitmapLruCache;

public class MyCustomApplication extends Application {

    private static MyCustomApplication instance;

    private o requestQueue;
    private k imageLoader;



    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        instance = this;
        MobileAds.initialize(this, getString(R.string.admob_app_key));

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a_2.a(this);
    }

    public static synchronized MyCustomApplication getInstance() {
        return instance;
    }

    public o getRequestQueue() {
        // Created on first use and reused by later calls, including by getImageLoader.
        if (requestQueue == null) {
            requestQueue = p.a(this);
        }

        return requestQueue;
    }

    public k getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new k(getRequestQueue(), new BitmapLruCache());
        }

        return this.imageLoader;
    }

    public <T> void addToRequestQueue(n<T> req, String tag) {
        // A null or empty tag falls back to "MyApplication".
        req.a(TextUtils.isEmpty(tag) ? "MyApplication" : (Object) tag);
        getRequestQueue().a(req);
    }

}
