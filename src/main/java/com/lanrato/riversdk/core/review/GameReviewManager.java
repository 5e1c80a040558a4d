/*
 * Decides when to show a review prompt based on server config. getSDKReviewConfig fetches the
 * config for the current user and role and keeps the latest successful reply.
 * checkShowReviewDialog compares each game event against that config and shows a two-button dialog
 * on the UI thread, whose OK button hands REVIEW_URL to the registered ReviewDialogListener. The
 * config and the listener are volatile fields shared by the network callback, the caller's thread
 * and the UI thread. Each is read once into a local before use.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.LogCallback;
import com.lanrato.riversdk.core.constant.ApiConstants;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.view.TipDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The in-game review prompt. Its config comes from the events host: REVIEW_STATE ("1" on),
 * REVIEW_EVENTS (the game events, EVENT_KEY and EVENT_VALUE, that bring the prompt up),
 * REVIEW_TITLE, REVIEW_CONTENT and REVIEW_URL (the page the prompt opens).
 */
public class GameReviewManager {

    public static final String TAG = "GameReviewManager";

    /**
     * Appended to ApiConstants.EVENTS_API_URL to form the config request URL.
     */
    public static final String REVIEW_CONFIG_PATH = "sdk_review/config";

    private static volatile GameReviewManager instance;

    /** The last config the server sent, or null before one arrived. */
    private volatile JSONObject reviewConfig;

    /**
     * May be null, in which case the prompt's OK button only dismisses the dialog.
     */
    private volatile ReviewDialogListener reviewDialogListener;

    /**
     * Opens the review page chosen in the prompt.
     */
    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity activity, String url);
    }

    private GameReviewManager() {
    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        this.reviewDialogListener = listener;
    }

    /**
     * Loads the review config for the current user and role; a failed load keeps the previous one.
     */
    public void getSDKReviewConfig(Activity activity) {
        RequestEntity entity = new RequestEntity();
        // The request uses the uid, token, server and role known at call time. Call it again after
        // these change so the config matches the current role.
        entity.put("uid", GameInfoManager.getInstance().getUid());
        entity.put("loginToken", GameInfoManager.getInstance().getLoginToken());
        entity.put("gameId", ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        entity.put("serverCode", GameInfoManager.getInstance().getServerId());
        entity.put("roleId", GameInfoManager.getInstance().getRoleId());
        HttpClient.getInstance().sendRequest(ApiConstants.EVENTS_API_URL + REVIEW_CONFIG_PATH, entity,
                new LogCallback<JSONObject>(TAG, "getSDKReviewConfig") {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        super.onSuccess(code, data);
                        // Replaces any earlier config as a whole. Only onSuccess is overridden, so
                        // a failed load leaves the previous config in place.
                        reviewConfig = data;
                    }
                });
    }

    /**
     * Shows the prompt on the activity when the review is on and the event is one of the config's.
     * May be called from any thread.
     */
    public void checkShowReviewDialog(final Activity activity, String eventKey, String eventValue) {
        // Read once so the checks and the posted dialog all use the same config, even if a reload
        // replaces the field in the meantime.
        final JSONObject config = reviewConfig;
        // REVIEW_STATE is compared as a string. A missing key reads as "", which keeps the prompt
        // off.
        if (activity == null || config == null || !"1".equals(config.optString("REVIEW_STATE"))) {
            return;
        }
        if (!isReviewEvent(config.optJSONArray("REVIEW_EVENTS"), eventKey, eventValue)) {
            return;
        }
        LogHelper.i(TAG, "checkShowReviewDialog show for " + eventKey + "=" + eventValue);
        // The dialog must be built on the UI thread. The posted task checks the activity again
        // because it may have finished before the task runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityAlive(activity)) {
                    showReviewDialog(activity, config);
                }
            }
        });
    }

    /**
     * Matches only when a single entry has both EVENT_KEY and EVENT_VALUE equal to the given pair.
     * A missing field reads as "", and a null eventKey or eventValue never matches. Example:
     * events [{EVENT_KEY: level, EVENT_VALUE: 10}] match (level, 10) but not (level, 11).
     */
    private static boolean isReviewEvent(JSONArray events, String eventKey, String eventValue) {
        if (events == null) {
            return false;
        }
        for (int i = 0; i < events.length(); i++) {
            // Entries that are not objects are skipped instead of failing the whole check.
            JSONObject event = events.optJSONObject(i);
            if (event != null && event.optString("EVENT_KEY").equals(eventKey)
                    && event.optString("EVENT_VALUE").equals(eventValue)) {
                return true;
            }
        }
        return false;
    }

    private void showReviewDialog(final Activity activity, JSONObject config) {
        // Captured now so the click opens the URL from the config that showed this dialog. A
        // missing REVIEW_URL gives "".
        final String url = config.optString("REVIEW_URL");
        final TipDialog dialog = new TipDialog(activity);
        dialog.setTitle(config.optString("REVIEW_TITLE"));
        dialog.setContent(config.optString("REVIEW_CONTENT"));
        dialog.setPositiveButton(activity.getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener is read at click time, so one set after the dialog appeared is
                // still used.
                ReviewDialogListener listener = reviewDialogListener;
                if (listener != null) {
                    listener.openBrowserWithSession(activity, url);
                }
            }
        });
        dialog.setNegativeButton(activity.getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
