/*
 * Eagerly created singleton that runs one fetch-and-activate of Firebase Remote Config per fetch
 * call and passes the shared FirebaseRemoteConfig instance to the listener when it completes.
 */
package com.lanrato.riversdk.core.firebase.config;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Fetches and activates the remote config, then hands it to the listener.
 */
public class RemoteConfigManager {

    private static final String TAG = "RemoteConfigManager";

    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The listener runs on the main thread once the fetched values are active.
     */
    public void fetch(Activity activity, final RemoteConfigListener listener) {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.fetchAndActivate(new FirebaseRemoteConfig.OnFetchListener() {
            @Override
            public void onFetched() {
                LogHelper.d(TAG, "remote config activated");
                // The listener gets the same instance that was just activated, so reading from it
                // gives the new values.
                listener.onComplete(config);
            }
        });
    }

    public interface RemoteConfigListener {
        void onComplete(FirebaseRemoteConfig config);
    }
}
