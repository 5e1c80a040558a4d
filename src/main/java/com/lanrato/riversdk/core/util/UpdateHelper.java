/*
 * Posts the game id, game code, timestamp, app version and a signature to the given URL. When the
 * answer says NEED_UPDATE is "1", it shows a dialog over the activity in front that cannot be
 * cancelled, and whose button opens UPDATE_URL. dialogText becomes the dialog's title.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.LogCallback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;

import org.json.JSONObject;

/**
 * Asks the server whether this game version must be updated, and if so shows a dialog whose
 * button opens the update page.
 */
public class UpdateHelper {

    public static final String TAG = "UpdateHelper";

    public static void checkUpdate(final Context context, String url, final String dialogText,
            final String message, final String buttonText) {
        // Missing config values become empty strings, and the request is still sent with them.
        DataBundle config = ConfigManager.getInstance().getSdkConfig();
        String gameId = config.getStringData("PRODUCTID", "");
        String gameCode = config.getStringData("GAMECODE", "");
        String timeStamp = ActivityUtils.getTimeStamp();
        RequestEntity entity = new RequestEntity();
        entity.put("gameId", gameId);
        entity.put("gameCode", gameCode);
        entity.put("timeStamp", timeStamp);
        entity.put("version", versionName(context));
        // The signature covers gameId, gameCode, timeStamp and the config secret key, concatenated
        // in that order; the server must build the same string to check it.
        entity.put("sign", SignUtils.sign(gameId + gameCode + timeStamp + config.getStringData("SECRETKEY", "")));
        HttpClient.getInstance().sendRequest(url, entity, new LogCallback<JSONObject>(TAG, "update check") {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // optString gives "" for a missing key, so a null body or any value other than the
                // string "1" means no update.
                if (data != null && "1".equals(data.optString("NEED_UPDATE"))) {
                    showUpdateDialog(dialogText, message, buttonText, data.optString("UPDATE_URL"));
                }
            }
        });
    }

    private static void showUpdateDialog(String title, String message, String buttonText, final String updateUrl) {
        final Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        // The dialog needs a live activity. If none is in front, the update is only logged and is
        // not shown later.
        if (!ActivityUtils.isActivityValid(activity)) {
            LogHelper.w(TAG, "an update is needed but no activity is in front");
            return;
        }
        // Not cancelable, so the back key and taps outside do not close it; only the button acts.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    }
                })
                .show();
    }

    private static String versionName(Context context) {
        try {
            // Any lookup failure sends an empty version rather than stopping the check.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
