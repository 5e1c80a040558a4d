/*
 * Wraps the attribution SDK for the rest of the SDK. initAdSdk starts it with the game code and
 * sends the install report, whose body is the caller's extras plus the attribution id and device
 * id; the answer is only logged. getAfid and requestAdChannelData read from the attribution SDK
 * when asked, and onResume reports a session each time the game resumes.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.LogCallback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.stubs.ad.AttributionSdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * Starts the attribution SDK, reports the install to the game's server and hands out the
 * attribution id and the install's channel data.
 */
public class AdManager {

    public static final String TAG = "AdManager";

    public static final int CHANNEL_DATA_FAILED = 10003;

    /**
     * Built lazily by getInstance with double-checked locking; volatile so another thread never
     * sees a half-built instance.
     */
    private static volatile AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param extras gameId, timeStamp, gameCode, sign and the install report's url
     */
    public void initAdSdk(Context context, DataMap sdkConfigMap, Bundle extras) {
        AttributionSdk.start(context.getApplicationContext(), sdkConfigMap.getStringData("GAMECODE"));
        String url = extras.getString("url");
        // The report's url is taken out of the caller's bundle before the rest becomes the request
        // body, so the caller's extras no longer hold it after this call.
        extras.remove("url");
        RequestEntity entity = new RequestEntity(extras);
        entity.put("afid", getAfid());
        entity.put("deviceId", ConfigManager.getInstance().getDeviceId());
        HttpClient.getInstance().sendRequest(url, entity, new LogCallback<JSONObject>(TAG, "install report"));
    }

    public String getAfid() {
        String afid = AttributionSdk.getAfid();
        // A null from the attribution SDK becomes "", so callers and the report body never get
        // null.
        return afid == null ? "" : afid;
    }

    public void requestAdChannelData(final Callback<Map<String, String>> callback) {
        AttributionSdk.getConversionData(new AttributionSdk.ConversionListener() {
            @Override
            public void onConversionData(Map<String, String> data) {
                // Success always carries code 1; failure carries CHANNEL_DATA_FAILED with the
                // attribution SDK's message.
                callback.onSuccess(1, data);
            }

            @Override
            public void onConversionFailed(String message) {
                callback.onFailure(CHANNEL_DATA_FAILED, message);
            }
        });
    }

    /**
     * The attribution SDK is handed a context on each call, so the game's activity and
     * application are not kept.
     */
    public void setActivity(Activity activity) {
    }

    public void setApplication(Application application) {
    }

    public void onResume(Context context) {
        AttributionSdk.trackSession(context);
    }
}
