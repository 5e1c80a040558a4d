/*
 * Sends the float menu's requests to the events host. Each reuses NotifyApi.createEntity, so it
 * carries the same session fields and sign as the passport requests. Only requestFunctionList
 * passes the caller's callback on; click and read reports use a LogCallback, so their results are
 * only logged and nothing reaches the caller.
 */
package com.lanrato.riversdk.global.api;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.LogCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;

import org.json.JSONObject;

/**
 * The float menu's requests on the events host: its function list, menu clicks and read state.
 */
public class StatisticsReporter {

    private static final String TAG = "StatisticsReporter";

    public static final String FUNCTION_LIST_PATH = "float_menu/function_list";

    public static final String CLICK_PATH = "float_menu/click";

    public static final String UNREAD_PATH = "float_menu/unread";

    /**
     * Loads the float menu's function config; onSuccess gets the reply's data.
     */
    public static void requestFunctionList(Context context, Callback<JSONObject> callback) {
        // The request carries only the common fields. The path is joined to the events base with
        // no separator, so a base of ".../api/" gives ".../api/float_menu/function_list".
        HttpClient.getInstance().sendRequest(GlobalUrlConstants.getEventsApiUrl() + FUNCTION_LIST_PATH,
                NotifyApi.createEntity(), callback);
    }

    /**
     * Reports a click on a menu function; the reply is only logged.
     */
    public static void reportClick(Activity activity, String returnCode, String functionName, String functionType) {
        RequestEntity entity = NotifyApi.createEntity();
        entity.put("returnCode", returnCode);
        entity.put("functionName", functionName);
        entity.put("functionType", functionType);
        // The log tag includes the function type, so log lines of different clicks can be told
        // apart.
        HttpClient.getInstance().sendRequest(GlobalUrlConstants.getEventsApiUrl() + CLICK_PATH, entity,
                new LogCallback<JSONObject>(TAG, "reportClick " + functionType));
    }

    /**
     * Tells the server the user has read the function with this config id; the reply is only logged.
     */
    public static void reportUnread(Activity activity, String configId) {
        RequestEntity entity = NotifyApi.createEntity();
        entity.put("configId", configId);
        // The log tag includes configId, so each report's outcome can be traced.
        HttpClient.getInstance().sendRequest(GlobalUrlConstants.getEventsApiUrl() + UNREAD_PATH, entity,
                new LogCallback<JSONObject>(TAG, "reportUnread " + configId));
    }
}
