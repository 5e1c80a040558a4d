// Stand-in for the outside install-attribution / ad SDK. It gives the device an attribution id,
// counts sessions and answers the install's channel data as an organic install, as such an SDK
// does for an install that no campaign brought. No network.
package com.lanrato.riversdk.stubs.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AttributionSdk {

    public interface ConversionListener {
        void onConversionData(Map<String, String> data);

        void onConversionFailed(String message);
    }

    private static final String PREFS = "attribution_stand_in";

    private static volatile String afid;
    private static volatile long installTime;
    private static volatile int sessions;

    public static synchronized void start(Context context, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        afid = prefs.getString("afid", null);
        installTime = prefs.getLong("install_time", 0);
        if (afid == null) {
            afid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
            installTime = System.currentTimeMillis();
            prefs.edit().putString("afid", afid).putLong("install_time", installTime).apply();
        }
    }

    public static String getAfid() {
        return afid;
    }

    public static void trackSession(Context context) {
        sessions++;
    }

    public static void getConversionData(final ConversionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (afid == null) {
                    listener.onConversionFailed("attribution SDK not started");
                    return;
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("afid", afid);
                data.put("af_status", "Organic");
                data.put("media_source", "organic");
                data.put("install_time", String.valueOf(installTime));
                // is_first_launch follows this process's trackSession count, which is kept in
                // memory only. It reads true in every new process until a second session is
                // tracked, where such SDKs report the first launch after install only once.
                data.put("is_first_launch", sessions <= 1 ? "true" : "false");
                listener.onConversionData(data);
            }
        });
    }
}
