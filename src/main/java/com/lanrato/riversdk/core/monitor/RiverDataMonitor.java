/*
 * Sends tracking events to the events API. Each public track method picks a category and an event
 * name and builds a key and a value, often a JSON string. It then calls send, which adds the game
 * code, product id, current uid and timestamp from ConfigManager and GameInfoManager and posts the
 * form through HttpClient. Two registries shape what gets sent: ignoreUIs blocks UI-show events by
 * class name, and the network interceptors decide the "cached" flag of page-load events. Both use
 * copy-on-write collections, so they can be read while others add to them.
 */
package com.lanrato.riversdk.core.monitor;

import android.view.View;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.callback.LogCallback;
import com.lanrato.riversdk.core.constant.ApiConstants;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Reports the SDK's funnel events, UI clicks and page load times to the events API. Each event is
 * one form POST of its category, name, key and value plus the game and user.
 */
public class RiverDataMonitor {

    private static final String TAG = "RiverDataMonitor";

    /** Path of the event collection on ApiConstants.EVENTS_API_URL. */
    public static final String EVENT_PATH = "event/track";

    public static final String CATEGORY_SDK = "sdk";
    public static final String CATEGORY_CUSTOM = "custom";
    public static final String CATEGORY_GAME = "game";
    public static final String CATEGORY_UI = "ui";
    public static final String CATEGORY_WEB = "web";
    public static final String CATEGORY_PURCHASE = "purchase";

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile RiverDataMonitor instance;

    /** Class names whose UI is not reported. */
    private final Set<String> ignoreUIs = new CopyOnWriteArraySet<>();

    /**
     * addIfAbsent keeps one entry per interceptor even when it is added again.
     */
    private final CopyOnWriteArrayList<TrackNetworkInterceptor> networkInterceptors = new CopyOnWriteArrayList<>();

    private RiverDataMonitor() {
    }

    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    public void trackSDKInit() {
        send(CATEGORY_SDK, "sdk_init", "", "");
    }

    public void trackGameEvent(String eventName, String eventKey, String eventValue) {
        send(CATEGORY_GAME, eventName, eventKey, eventValue);
    }

    public void trackEvent(String eventName, String eventKey, String eventValue) {
        send(CATEGORY_CUSTOM, eventName, eventKey, eventValue);
    }

    public void trackEvent(String eventName, Map<String, String> params) {
        // The params map becomes a single JSON object string in the value field, and the key is
        // left "".
        send(CATEGORY_CUSTOM, eventName, "", new JSONObject(params).toString());
    }

    public void trackAddServerFailed(RoleData roleData, int code, String message) {
        // The value JSON has "code", "msg" and "role". A null roleData gives the text "null".
        Map<String, String> value = failure(code, message);
        value.put("role", String.valueOf(roleData));
        send(CATEGORY_SDK, "add_server_failed", "", new JSONObject(value).toString());
    }

    public void trackSDKRegister(UserType userType) {
        send(CATEGORY_SDK, "sdk_register", CallLoginType.get(userType), "");
    }

    public void trackRegisterFailed(int code, String message) {
        send(CATEGORY_SDK, "sdk_register_failed", CallLoginType.ACCOUNT, new JSONObject(failure(code, message)).toString());
    }

    public void trackLoginFailed(UserType userType, int code, String message) {
        send(CATEGORY_SDK, "sdk_login_failed", CallLoginType.get(userType), new JSONObject(failure(code, message)).toString());
    }

    public void trackShowPrivacy() {
        send(CATEGORY_UI, "show_privacy", "", "");
    }

    public void trackUserCenter(String action) {
        send(CATEGORY_UI, "user_center", action, "");
    }

    /**
     * Reports that a dialog or screen was shown, unless its class is in the ignore list.
     */
    public void trackUIShow(Object ui) {
        // Compared by the full name from getName(), so the ignore list must hold that same form,
        // including the package.
        String uiName = ui.getClass().getName();
        if (!ignoreUIs.contains(uiName)) {
            send(CATEGORY_UI, "ui_show", uiName, "");
        }
    }

    /**
     * Reports a click on a view of the source (a dialog, screen or listener). The value is the
     * view's id name, or its class when it has none.
     */
    public void trackViewClick(Object source, View view) {
        // A null source gives an empty key, and a null view gives an empty value.
        String sourceName = source == null ? "" : source.getClass().getName();
        send(CATEGORY_UI, "view_click", sourceName, viewName(view));
    }

    /**
     * Reports a page's load times; "cached" tells whether a network interceptor counts its url as a
     * preloaded resource.
     */
    public void trackWebLoadTime(Map params) {
        // Every key and value is copied as a string with String.valueOf, so a null value is sent
        // as the text "null".
        Map<String, String> value = new HashMap<>();
        for (Object entry : params.entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
            value.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        String url = value.get("url");
        // "1" when an interceptor claims the url, "0" otherwise or when there is no url.
        value.put("cached", isCached(url) ? "1" : "0");
        send(CATEGORY_WEB, "web_load_time", url == null ? "" : url, new JSONObject(value).toString());
    }

    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String channel) {
        // A null purchase is sent with an empty value instead of JSON.
        String value = purchaseInfo == null ? "" : GsonUtils.getGson().toJson(purchaseInfo);
        send(CATEGORY_PURCHASE, "concrete_purchase", channel, value);
    }

    public void trackCallBind(String loginType) {
        send(CATEGORY_WEB, "call_bind", loginType, "");
    }

    public void trackCallLogin(String loginType) {
        send(CATEGORY_WEB, "call_login", loginType, "");
    }

    public void trackLoginCallback(String loginType) {
        send(CATEGORY_WEB, "login_callback", loginType, "");
    }

    public void trackBindCallback(String loginType) {
        send(CATEGORY_WEB, "bind_callback", loginType, "");
    }

    /**
     * Adds class names (dialogs, screens) whose UI is not reported.
     */
    public void addIgnoreUIShowList(Set<String> classNames) {
        ignoreUIs.addAll(classNames);
    }

    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        networkInterceptors.addIfAbsent(interceptor);
    }

    /**
     * The first interceptor that returns true decides; the rest are not asked.
     */
    private boolean isCached(String url) {
        if (url == null) {
            return false;
        }
        for (TrackNetworkInterceptor interceptor : networkInterceptors) {
            if (interceptor.intercept(url)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> failure(int code, String message) {
        Map<String, String> value = new HashMap<>();
        value.put("code", String.valueOf(code));
        value.put("msg", message);
        return value;
    }

    private static String viewName(View view) {
        if (view == null) {
            return "";
        }
        // Views without an id skip the lookup and go straight to the class name.
        if (view.getId() != View.NO_ID) {
            try {
                // An id that has no resource entry throws here. The catch then lets the code fall
                // through to the class name, for example "Button".
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                // an id made at run time has no name
            }
        }
        return view.getClass().getSimpleName();
    }

    /**
     * POSTs one event to the events API; the reply is only logged.
     */
    void send(String category, String name, String key, String value) {
        // Every event carries the same eight fields; key and value are "" when an event has
        // nothing to put there.
        RequestEntity entity = new RequestEntity();
        entity.put("category", category);
        entity.put("event", name);
        entity.put("key", key);
        entity.put("value", value);
        // Read from the loaded settings on each send. Before loadConfig, these come back null.
        entity.put("gameCode", ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE"));
        entity.put("gameId", ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        // "" while no session is loaded or after clear.
        entity.put("uid", GameInfoManager.getInstance().getUid());
        entity.put("timeStamp", ActivityUtils.getTimeStamp());
        // EVENT_PATH is appended directly to ApiConstants.EVENTS_API_URL. The LogCallback only
        // logs the reply under the event name, so failures do not reach the caller.
        HttpClient.getInstance().sendRequest(ApiConstants.EVENTS_API_URL + EVENT_PATH, entity,
                new LogCallback<JSONObject>(TAG, "event " + name));
    }
}
