/*
 * Common behaviour of every region's SDK entry point, which a region subclasses and overrides.
 * handleInit checks that the loaded settings hold a game code and answers the game's callback with
 * the game's ids or an error. errorCallback is the one path for error answers and puts the message
 * under "msg". initWebInterceptor builds the region's web page cache and starts loading its
 * manifest. The lifecycle hooks mostly log; onNewIntent replaces the activity's intent, and
 * onDestroy drops the kept share.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.FacebookLogin;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.LogCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.ShareAction;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.factory.ClassFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK facade a region extends: init result, platform and web cache setup, error results and
 * the lifecycle hooks the game forwards.
 */
public class BaseSDKApi {

    public static final String TAG = "BaseSDKApi";

    /** The last share started; kept so a share that is still running is not collected. */
    protected ShareAction shareAction;

    /** The web page cache of this region, made by initWebInterceptor. */
    protected WebViewCacheInterceptor webViewCacheInterceptor;

    /**
     * Reports the init result: 1 with the game's ids once the settings are loaded, else 0.
     */
    public void handleInit(Context context, DataBundle config, SDKCallback callback) {
        LogHelper.d(TAG, "handleInit config=" + config + " callback=" + callback);
        // A null config and a missing or empty GAMECODE both give "", so either ends in
        // errorCallback with code 0. For example, settings with GAMECODE set and no PRODUCTID
        // answer 1 with productId "".
        String gameCode = config == null ? "" : config.getStringData("GAMECODE", "");
        if (gameCode.isEmpty()) {
            errorCallback(0, "the SDK settings are missing GAMECODE", callback);
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("gameCode", gameCode);
        data.put("productId", config.getStringData("PRODUCTID", ""));
        data.put("msg", "init success");
        // With a null callback the result goes nowhere; only the debug log above records the call.
        if (callback != null) {
            callback.onResult(1, data);
        }
    }

    public void facebookInit(Context context) {
        FacebookLogin.init(context, ConfigManager.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID", ""));
    }

    /**
     * Creates the region's interceptor by name (core does not know the region's classes) and
     * pulls its preload manifest.
     */
    public void initWebInterceptor(Context context, String region,
            Class<? extends WebViewCacheInterceptor> interceptorClass) {
        LogHelper.d(TAG, "initWebInterceptor region=" + region);
        // The class is built through a constructor that takes a WebViewCacheInterceptor.Builder
        // for this context. If ClassFactory returns anything that is not a
        // WebViewCacheInterceptor, the field keeps its old value and no manifest is asked for.
        Object interceptor = ClassFactory.createViewByName(interceptorClass.getName(),
                new Class<?>[]{WebViewCacheInterceptor.Builder.class},
                new Object[]{new WebViewCacheInterceptor.Builder(context)});
        if (interceptor instanceof WebViewCacheInterceptor) {
            webViewCacheInterceptor = (WebViewCacheInterceptor) interceptor;
            // Only success is overridden here; a refused or unsent manifest request falls back to
            // LogCallback's warning logs.
            webViewCacheInterceptor.getStaticResourceList(
                    new LogCallback<CacheEntryData>(TAG, "web cache manifest") {
                        @Override
                        public void onSuccess(int code, CacheEntryData data) {
                            LogHelper.i(TAG, "web cache manifest loaded, preload=" + data.getPreload());
                        }
                    });
        }
    }

    protected void errorCallback(int code, String message, SDKCallback callback) {
        LogHelper.e(TAG, "errorCallback code=" + code + " msg=" + message);
        // Without a callback the error is only logged.
        if (callback == null) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("msg", message);
        callback.onResult(code, data);
    }

    protected PurchaseInfo convertPurchaseInfo(Bundle params) {
        return PurchaseInfo.fromBundle(params);
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=" + callback);
    }

    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=" + callback);
    }

    @Deprecated
    public void sqSDKReportGoogleEvent(Context context, String eventName, String eventValue) {
        RiverDataMonitor.getInstance().trackGameEvent(eventName, eventName, eventValue);
    }

    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
    }

    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // Replacing the activity's intent makes later getIntent calls see the intent that
        // relaunched it, not the one that first started it.
        activity.setIntent(intent);
    }

    public void onDestroy(Activity activity) {
        // Dropping the reference lets the last share be collected once this activity is gone.
        shareAction = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }
}
