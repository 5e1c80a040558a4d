/*
 * Builds and sends the passport requests. createEntity assembles the common fields: game code,
 * product id and secret from ConfigManager, uid and login token from GameInfoManager, plus a
 * timestamp and a sign. Each call adds its own fields and sends the entity through HttpClient to a
 * passport path. Text callbacks are wrapped by asText, which overrides only onSuccess.
 * StatisticsReporter reuses createEntity, so any change to it reaches the events requests too.
 */
package com.lanrato.riversdk.global.api;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.ForwardingCallback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;

import org.json.JSONObject;

/**
 * Server notifications on the passport host: the role the player entered (add server), the push
 * token and push clicks. Replies reach the callback on the main thread.
 */
public class NotifyApi {

    /**
     * Reports the server and role of the logged-in user; onSuccess gets the reply's data.
     */
    public static void reportRoleInfo(Activity activity, RoleData roleData, Callback<JSONObject> callback) {
        // createEntity reads the uid and login token at call time, so a call made before login
        // sends whatever GameInfoManager holds at that moment.
        RequestEntity entity = createEntity();
        entity.put("serverCode", roleData.getServerCode());
        entity.put("roleId", roleData.getRoleId());
        entity.put("roleName", roleData.getRoleName());
        entity.put("roleLevel", roleData.getRoleLevel());
        entity.put("vipLevel", roleData.getVipLevel());
        entity.put("diamonds", roleData.getDiamonds());
        HttpClient.getInstance().sendRequest(GlobalUrlConstants.getPassportUrl() + GlobalUrlConstants.ADD_SERVER_PATH,
                entity, callback);
    }

    /**
     * Uploads the (encoded) push token of this user; onSuccess gets the reply's data as text.
     */
    public static void uploadFirebaseToken(Context context, String token, Callback<String> callback) {
        RequestEntity entity = createEntity();
        entity.put("token", token);
        HttpClient.getInstance().sendRequest(GlobalUrlConstants.getPassportUrl() + GlobalUrlConstants.COLLECT_TOKEN_PATH,
                entity, asText(callback));
    }

    /**
     * Tells the server a push was opened; onSuccess gets the reply's data as text.
     */
    public static void uploadPushClick(Context context, String pushId, Callback<String> callback) {
        RequestEntity entity = createEntity();
        entity.put("pushId", pushId);
        HttpClient.getInstance().sendRequest(GlobalUrlConstants.getPassportUrl() + GlobalUrlConstants.OPEN_TIMES_PATH,
                entity, asText(callback));
    }

    /**
     * The game, the user's session and a sign of uid, loginToken, gameCode, timeStamp and key, in
     * that order, as the passport requests carry them.
     */
    static RequestEntity createEntity() {
        // The three config values are read from the SDK config by these exact keys. The secret is
        // only mixed into the sign and is never put into the entity itself.
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String uid = GameInfoManager.getInstance().getUid();
        String loginToken = GameInfoManager.getInstance().getLoginToken();
        // One timestamp value feeds both the timeStamp field and the signed string, so the two
        // always match.
        String timeStamp = ActivityUtils.getTimeStamp();
        RequestEntity entity = new RequestEntity();
        entity.put("uid", uid);
        entity.put("loginToken", loginToken);
        entity.put("gameCode", gameCode);
        entity.put("gameId", gameId);
        entity.put("timeStamp", timeStamp);
        // The parts are plain concatenation without separators, and gameId is left out. For
        // example, uid 12, token ab, game code g and time 99 sign the string 12abg99 followed by
        // the key.
        entity.put("sign", SignUtils.sign(uid + loginToken + gameCode + timeStamp + secretKey));
        return entity;
    }

    private static Callback<JSONObject> asText(final Callback<String> callback) {
        return new ForwardingCallback<JSONObject>(callback) {
            @Override
            public void onSuccess(int code, JSONObject data) {
                // A null data arrives as "", so a text callback never receives null on success.
                callback.onSuccess(code, data == null ? "" : data.toString());
            }
        };
    }
}
