// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Remote settings read as one JSON object of key/values from the URL in the system property
 * {@value #URL_PROPERTY}. With the property unset, a fetch fails as it would offline. Fetched
 * values are used only after {@link #activateFetched()}.
 */
public class FirebaseRemoteConfig {
    /** System property holding the URL of the JSON document. */
    public static final String URL_PROPERTY = "stub.remoteconfig.url";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private volatile Map<String, String> fetched;
    private volatile long fetchedAt;
    private volatile String fetchedFrom;
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /**
     * Reads the values on a background thread. Values fetched from the same URL less than
     * cacheSeconds ago are reused without a request.
     */
    public Task<Void> fetch(long cacheSeconds) {
        final String url = System.getProperty(URL_PROPERTY);
        final boolean fresh = fetched != null && url != null && url.equals(fetchedFrom)
                && System.currentTimeMillis() - fetchedAt < cacheSeconds * 1000L;
        return new Task<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!fresh) {
                    fetched = download(url);
                    fetchedAt = System.currentTimeMillis();
                    fetchedFrom = url;
                }
                return null;
            }
        });
    }

    private static Map<String, String> download(String url) throws IOException, org.json.JSONException {
        if (url == null || url.isEmpty()) {
            throw new IOException("offline: " + URL_PROPERTY + " is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), "UTF-8");
            }
            JSONObject json = new JSONObject(body);
            Map<String, String> values = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, json.optString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Makes the last fetched values the ones the getters return. False when there were none, or
     * they were already active.
     */
    public boolean activateFetched() {
        Map<String, String> values = fetched;
        if (values == null || values == active) {
            return false;
        }
        active = values;
        return true;
    }

    /** The active value of the key, "" when absent. */
    public String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }

    /** True when the active value is "true" (any case) or "1". */
    public boolean getBoolean(String key) {
        String value = getString(key);
        // Real Remote Config also reads "t", "yes", "y" and "on" as true; this stub does not.
        return value.equalsIgnoreCase("true") || value.equals("1");
    }
}
