package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records what the user does in the SDK's web pages (the operations the page pushes and the SDK
 * pages loaded) and reports them through RiverDataMonitor when the page closes. Operations not yet
 * reported when the SDK initialises again are reported then.
 */
public class WebOperationTrackManager {

    private static final String TAG = "WebOperationTrackManager";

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
        String base = sdkBaseUrl;
        if (url == null || base == null || !url.contains(base)) {
            return;
        }
        synchronized (lock) {
            urls.put(url);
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
            operation = json;
        }
        synchronized (lock) {
            operations.put(operation);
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
        JSONArray reportedOperations;
        JSONArray reportedUrls;
        synchronized (lock) {
            if (operations.length() == 0 && urls.length() == 0) {
                return;
            }
            reportedOperations = operations;
            reportedUrls = urls;
            operations = new JSONArray();
            urls = new JSONArray();
        }
        JSONObject value = new JSONObject();
        try {
            value.put("operations", reportedOperations);
            value.put("urls", reportedUrls);
        } catch (Exception e) {
            LogHelper.e(TAG, "reportOperations " + e);
        }
        RiverDataMonitor.getInstance().send(RiverDataMonitor.CATEGORY_WEB, "web_operations", "", value.toString());
    }

    /**
     * Reports what an earlier page left unreported.
     */
    public void reportExistedOperations() {
        reportOperations();
    }
}
