// Stand-in for the remote config service (outside key/value settings the game's team sets on a
// console and the app fetches). It holds the values a test or the example sets, with no network;
// a fetch makes them active and answers on the main thread.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Console values (set by {@link #setRemoteValue}) become readable after a fetch.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> remote = new HashMap<String, String>();
    private final Map<String, String> active = new HashMap<String, String>();

    public interface OnFetchListener {
        void onFetched();
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Sets a value on the "console"; the app sees it after its next fetch. */
    public synchronized void setRemoteValue(String key, String value) {
        remote.put(key, value);
    }

    public void fetchAndActivate(final OnFetchListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseRemoteConfig.this) {
                    // Every fetch activates all console values at once, while Firebase's client by
                    // default reuses fetched values until its minimum fetch interval has passed.
                    active.clear();
                    active.putAll(remote);
                }
                listener.onFetched();
            }
        });
    }

    /** "" for a key without a value. */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
