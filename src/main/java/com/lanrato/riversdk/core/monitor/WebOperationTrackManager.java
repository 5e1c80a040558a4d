/*
 * Gathers the operations a web page pushes and the loaded urls containing the SDK's base domain
 * into two JSON arrays guarded by one lock. After every change it saves both to the SDK's
 * preferences as one record. reportOperations snapshots the arrays, replaces them with empty ones,
 * saves that empty record and then sends the snapshot, so each entry is sent once.
 * reportExistedOperations first loads the saved record over the in-memory arrays and then reports
 * the same way.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.BasePrefKeys;
import com.lanrato.riversdk.core.model.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records what the user does in the SDK's web pages (the operations the page pushes and the SDK
 * pages loaded) and reports them through RiverDataMonitor when the page closes. The unreported
 * record is kept in the SDK's preferences, so what a run left unreported is reported when the SDK
 * initialises again.
 */
public class WebOperationTrackManager {

    private static final String TAG = "WebOperationTrackManager";

    /** The unreported record ({"operations":[..],"urls":[..]}) in the SDK's preferences. */
    public static final String RECORD_KEY = "WEB_OPERATION_RECORD";

    private static volatile WebOperationTrackManager instance;

    private final Object lock = new Object();

    private JSONArray operations = new JSONArray();

    private JSONArray urls = new JSONArray();

    /** The SDK's domain ("<SLD>.<TLD>"); only urls on it are recorded. */
    private volatile String sdkBaseUrl;

    private WebOperationTrackManager() {
    }

    public static WebOperationTrackManager getInstance() {
        if (instance == null) {
            synchronized (WebOperationTrackManager.class) {
                if (instance == null) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    public void setSDKBaseUrl(String baseUrl) {
        sdkBaseUrl = baseUrl;
    }

    /**
     * Records a loaded page when it is on the SDK's domain.
     */
    public void interceptUrl(String url) {
        // Read once into a local so the null check and the match use the same value if
        // setSDKBaseUrl runs meanwhile.
        String base = sdkBaseUrl;
        // A substring match: a url with the base anywhere in it is recorded, and no url is
        // recorded before setSDKBaseUrl.
        if (url == null || base == null || !url.contains(base)) {
            return;
        }
        synchronized (lock) {
            urls.put(url);
            saveRecord();
        }
    }

    /**
     * Pushes one operation (JSON from the page) onto the stack; text that is not JSON is kept as is.
     */
    public void addOperation(String json) {
        Object operation;
        try {
            operation = new JSONObject(json);
        } catch (Exception e) {
            // Text that is not a JSON object, such as an array or plain words, is stored as the
            // string itself.
            operation = json;
        }
        synchronized (lock) {
            operations.put(operation);
            saveRecord();
        }
    }

    /**
     * Reports at once the result of a third-party payment the page passes.
     */
    public void reportThirdPartPayResult(String json) {
        RiverDataMonitor.getInstance().send(RiverDataMonitor.CATEGORY_WEB, "third_part_pay_result", "", json);
    }

    /**
     * Reports the recorded operations and pages, then starts a new record.
     */
    public void reportOperations() {
        String value;
        synchronized (lock) {
            if (operations.length() == 0 && urls.length() == 0) {
                return;
            }
            value = record().toString();
            // Replaced under the same lock as the snapshot, so an operation added during the send
            // lands in the next record and nothing is sent twice.
            operations = new JSONArray();
            urls = new JSONArray();
            // Saves the empty record, so a later reportExistedOperations does not send these
            // entries again.
            saveRecord();
        }
        RiverDataMonitor.getInstance().send(RiverDataMonitor.CATEGORY_WEB, "web_operations", "", value);
    }

    /**
     * Reports what an earlier page, or an earlier run, left unreported.
     */
    public void reportExistedOperations() {
        String saved = prefs() == null ? null : prefs().getString(RECORD_KEY, null);
        if (saved != null) {
            try {
                JSONObject record = new JSONObject(saved);
                synchronized (lock) {
                    // Replaces the in-memory arrays with the saved ones; if "urls" is missing,
                    // "operations" has already been replaced when the exception is thrown.
                    operations = record.getJSONArray("operations");
                    urls = record.getJSONArray("urls");
                }
            } catch (Exception e) {
                // A record that is not JSON or lacks a key is only logged; the report below still
                // runs with whatever is in memory.
                LogHelper.e(TAG, "reportExistedOperations " + e);
            }
        }
        reportOperations();
    }

    private JSONObject record() {
        JSONObject record = new JSONObject();
        try {
            record.put("operations", operations);
            record.put("urls", urls);
        } catch (Exception e) {
            LogHelper.e(TAG, "record " + e);
        }
        return record;
    }

    /** Keeps the unreported record in the SDK's preferences (under the lock; not before init). */
    private void saveRecord() {
        if (prefs() != null) {
            prefs().edit().putString(RECORD_KEY, record().toString()).apply();
        }
    }

    /** The SDK's preferences, null before the settings are loaded. */
    private static SharedPreferences prefs() {
        Context context = ConfigManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
