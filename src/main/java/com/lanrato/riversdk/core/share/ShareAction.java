/*
 * Runs a share in two stages. shareImage hands the image to the Facebook, Kakao or Twitter share
 * library for this action's type, and ShareAnswer turns that library's answer into a ShareCallback
 * status. That status decides whether to stop or to claim an award: requestAward posts a signed
 * claim to the subclass's award host. finish reduces every outcome to a status code plus a string
 * map for the SDKCallback given at construction. Subclasses supply the host, the signing key and
 * which types earn an award.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;

import com.facebook.share.FacebookShare;
import com.kakao.share.KakaoShare;
import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.share.callback.ShareCallback;
import com.twitter.share.TwitterShare;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shares an image to one social app, then claims the share award on the award host for the types
 * that have one, and reports to the game's callback with "msg" (and the award reply's data).
 */
public abstract class ShareAction {

    private static final String TAG = "ShareAction";

    /** Award claim path on the award host. */
    public static final String SHARE_AWARD_PATH = "share/award";

    protected final Activity activity;
    protected final SocialType socialType;
    /**
     * Receives exactly one onResult per shareImageWithAward call, always from finish.
     */
    protected final SDKCallback callback;

    public ShareAction(Activity activity, SocialType socialType, SDKCallback callback) {
        this.activity = activity;
        this.socialType = socialType;
        this.callback = callback;
    }

    /** Key the award request is signed with. */
    public abstract String getSecretKey();

    /** Base URL of the award host, ending in "/". */
    protected abstract String getAwardHost();

    protected abstract boolean isSupportShareAward(SocialType socialType);

    /**
     * Shares the local image; after a finished share the award for the info's share id is claimed.
     */
    public void shareImageWithAward(final ShareAwardInfo info, String imagePath) {
        LogHelper.d(TAG, "shareImageWithAward socialType=" + socialType + " info=" + info + " path=" + imagePath);
        shareImage(imagePath, new ShareCallback() {
            @Override
            public void onFinished(int statusCode, String errorMsg) {
                LogHelper.i(TAG, "share finished socialType=" + socialType + " status=" + statusCode + " msg=" + errorMsg);
                // A failed or cancelled share is reported with its own status and message, and the
                // award host is never contacted.
                if (statusCode != SUCCESS) {
                    finish(statusCode, errorMsg, null);
                } else if (!isSupportShareAward(socialType)) {
                    LogHelper.i(TAG, "no share award for " + socialType);
                    // A successful share with no award passes on the share's own message, for
                    // example "share success" from ShareAnswer.
                    finish(SUCCESS, errorMsg, null);
                } else {
                    requestAward(info);
                }
            }
        });
    }

    /** Hands the image to the social app of this action's type. */
    private void shareImage(String imagePath, final ShareCallback shareCallback) {
        // One ShareAnswer serves all three libraries because it implements each of their listener
        // interfaces.
        ShareAnswer answer = new ShareAnswer(shareCallback);
        if (socialType == SocialType.FACEBOOK_TYPE) {
            FacebookShare.shareImage(activity, imagePath, answer);
        } else if (socialType == SocialType.KAKAO_TYPE) {
            KakaoShare.shareImage(activity, imagePath, answer);
        } else if (socialType == SocialType.TWITTER_TYPE) {
            TwitterShare.shareImage(activity, imagePath, answer);
        } else {
            // Any other type fails at once with FAILED, so the flow still ends in finish.
            shareCallback.onFinished(ShareCallback.FAILED, "unsupported social type: " + socialType);
        }
    }

    /** Turns a social app's answer into the share callback's status. */
    private static class ShareAnswer implements FacebookShare.Listener, KakaoShare.Listener, TwitterShare.Listener {
        private final ShareCallback shareCallback;

        ShareAnswer(ShareCallback shareCallback) {
            this.shareCallback = shareCallback;
        }

        @Override
        public void onDone() {
            shareCallback.onFinished(ShareCallback.SUCCESS, "share success");
        }

        @Override
        public void onCancel() {
            shareCallback.onFinished(ShareCallback.CANCELLED, "share cancelled");
        }

        @Override
        public void onError(String message) {
            shareCallback.onFinished(ShareCallback.FAILED, message);
        }
    }

    /**
     * Claims the award: the user (or, logged out, the role), server and share id, signed with
     * uid, roleId, serverCode, shareId, gameCode, timeStamp and the secret key, in that order.
     */
    private void requestAward(ShareAwardInfo info) {
        // A logged-out user gives uid "", which still goes into both the request body and the
        // signature.
        String uid = orEmpty(GameInfoManager.getInstance().getUid());
        // The "" fallbacks here and orEmpty below keep the text "null" out of the concatenated
        // signature input. roleName is sent as given and is not signed.
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE", "");
        String gameId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID", "");
        String roleId = orEmpty(info.getRoleId());
        String serverCode = orEmpty(info.getServerCode());
        String shareId = orEmpty(info.getShareId());
        String timeStamp = ActivityUtils.getTimeStamp();
        RequestEntity entity = new RequestEntity();
        entity.put("uid", uid);
        entity.put("roleId", roleId);
        entity.put("roleName", info.getRoleName());
        entity.put("serverCode", serverCode);
        entity.put("shareId", shareId);
        entity.put("socialType", socialType.name());
        entity.put("gameCode", gameCode);
        entity.put("gameId", gameId);
        entity.put("timeStamp", timeStamp);
        // The signed fields are joined with no separator. Example: uid "u1", roleId "r9",
        // serverCode "s2", shareId "7", gameCode "g" and timeStamp "123" give "u1r9s27g123"
        // followed by the secret key. socialType, gameId and roleName are sent unsigned.
        entity.put("sign", SignUtils.sign(uid + roleId + serverCode + shareId + gameCode + timeStamp + getSecretKey()));
        // The path is appended directly to the host, so getAwardHost must end in "/".
        HttpClient.getInstance().sendRequest(activity, getAwardHost() + SHARE_AWARD_PATH, entity, true,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject reply) {
                        // The reply's result becomes the status code, and a missing result reads
                        // as 0. Only result 1 forwards the reply's data object.
                        int result = reply.optInt("result");
                        finish(result, reply.optString("msg"), result == 1 ? reply.optJSONObject("data") : null);
                    }

                    @Override
                    public void callbackError(String message) {
                        // Network failures report HttpClient.NETWORK_ERROR_CODE together with the
                        // error text.
                        finish(HttpClient.NETWORK_ERROR_CODE, message, null);
                    }
                });
    }

    private void finish(int statusCode, String msg, JSONObject data) {
        Map<String, String> result = new HashMap<String, String>();
        // Each data value is copied in its string form, so a nested object becomes its JSON text.
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, data.optString(key));
            }
        }
        // msg is put last, so it replaces any "msg" key that came from the award data.
        result.put("msg", msg);
        LogHelper.i(TAG, statusCode, result);
        callback.onResult(statusCode, result);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
