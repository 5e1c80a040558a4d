/*
 * Binds and unbinds third-party accounts (Facebook, Google, Twitter, LINE, Naver) on the current
 * game account through signed requests to the passport server. Both bind and unbind first run
 * GlobalLoginManager.initPlatform for the chosen type and go on only if it succeeds; bind then
 * goes to the base class's startBind, and unbind goes to a per-platform passport endpoint. Each
 * request signs a fixed concatenation of SDK config values, session fields from GameInfoManager
 * and SECRETKEY. A reply with result 1 saves login info and reports binding flags from
 * UserInfoCache through onSuccess(1, …); other results go to onFailure(0, …), and transport errors
 * go to onError with HttpClient.NETWORK_ERROR_CODE.
 */
package com.lanrato.riversdk.global.login.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.login.bind.BaseBindManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.global.model.UserInfoCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GlobalBindManager extends BaseBindManager
{
    public static final String TAG = "GlobalBindManager";

    /**
     * The field is volatile so that a thread which reads a non-null reference outside the lock
     * also sees a fully built object.
     */
    private volatile static GlobalBindManager instance = null;

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private GlobalBindManager()
    { }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each building an instance.
     */
    public static GlobalBindManager getInstance()
    {
        if (null == instance)
        {
            synchronized (GlobalBindManager.class)
            {
                if (null == instance)
                {
                    instance = new GlobalBindManager();
                }
            }
        }
        return instance;
    }

    /**
     * Platform setup must succeed before any bind work starts. On failure or error, the codes and
     * messages from initPlatform go to the caller's callback unchanged, and the params from its
     * success are ignored.
     */
    public void bind(final Activity activity, final UserType userType, final Callback<Map<String, String>> callback)
    {
        GlobalLoginManager.getInstance().initPlatform(activity, userType, new Callback<Map<String, String>>() 
        {

            @Override
            public void onSuccess(int resultCode, Map<String, String> params)
            {
                doBind(activity, userType, callback);
            }

            @Override
            public void onFailure(int errCode, String message)
            {
                callback.onFailure(errCode, message);
            }

            @Override
            public void onError(int errCode, String message)
            {
                callback.onError(errCode, message);
            }
        });
    }

    /**
     * Thin wrapper over the base class's startBind. handleTwitterError also calls it to restart a
     * Twitter bind without repeating initPlatform.
     */
    private void doBind(final Activity activity, final UserType userType, final Callback<Map<String, String>> callback)
    {
        // 执行绑定
        startBind(activity, userType, callback);
    }

    /**
     * Uses the same setup gate as bind, but on success it goes to doUnbind, which picks a passport
     * endpoint instead of going through the base class.
     */
    public void unbind(final Activity activity, final UserType userType, final Callback<Map<String, String>> callback)
    {
        GlobalLoginManager.getInstance().initPlatform(activity, userType, new Callback<Map<String, String>>()
        {
            @Override
            public void onSuccess(int resultCode, Map<String, String> params)
            {
                doUnbind(activity, userType, callback);
            }

            @Override
            public void onFailure(int errCode, String message)
            {
                callback.onFailure(errCode, message);
            }

            @Override
            public void onError(int errCode, String message)
            {
                callback.onError(errCode, message);
            }
        });
    }

    private void doUnbind(final Activity activity, UserType userType, Callback<Map<String, String>> callback)
    {
        // Only the five platforms below map to an unbind endpoint. Any other type, such as
        // ANYNOMOUS_TYPE, falls to default and sends no request.
        switch (userType)
        {
            case FACEBOOK_TYPE:
                unbindFacebook(activity, callback);
                break;
            case GOOGLE_TYPE:
                unbindGoogle(activity, callback);
                break;
            case TWITTER_TYPE:
                unbindTwitter(activity, callback);
                break;
            case LINE_TYPE:
                unbindLine(activity, callback);
                break;
            case NAVER_TYPE:
                unbindNaver(activity, callback);
                break;
            default:
                break;
        }
    }

    private void unbindFacebook(final Activity activity, final Callback<Map<String, String>> callback)
    {
        // Each unbind URL is the passport base plus "<platform>/sdk_unbind". All five share
        // requestServerUnbind, which sends session fields only and no platform credential.
        String urlUnbind = GlobalUrlConstants.getPassportUrl() + "facebook/sdk_unbind";
        requestServerUnbind(activity, urlUnbind, UserType.FACEBOOK_TYPE, callback);
    }

    private void unbindGoogle(final Activity activity, final Callback<Map<String, String>> callback)
    {
        String urlUnbind = GlobalUrlConstants.getPassportUrl() + "google/sdk_unbind";
        requestServerUnbind(activity, urlUnbind, UserType.GOOGLE_TYPE, callback);
    }

    private void unbindTwitter(final Activity activity, final Callback<Map<String, String>> callback)
    {
        String urlUnbind = GlobalUrlConstants.getPassportUrl() + "twitter/sdk_unbind";
        requestServerUnbind(activity, urlUnbind, UserType.TWITTER_TYPE, callback);
    }

    private void unbindLine(final Activity activity, final Callback<Map<String, String>> callback)
    {
        String urlUnbind = GlobalUrlConstants.getPassportUrl() + "line/sdk_unbind";
        requestServerUnbind(activity, urlUnbind, UserType.LINE_TYPE, callback);
    }

    private void unbindNaver(final Activity activity, final Callback<Map<String, String>> callback)
    {
        String urlUnbind = GlobalUrlConstants.getPassportUrl() + "naver/sdk_unbind";
        requestServerUnbind(activity, urlUnbind, UserType.NAVER_TYPE, callback);
    }

    @Override
    protected void requestServerFacebookBind(final Activity activity, String accessToken, String fbUserId,
                                             boolean isFirstLogin, final Callback<Map<String, String>> callback)
    {
        LogHelper.i(TAG, "requestServerFacebookBind");

        // The platform tag is written to the shared GameInfoManager before the request goes out,
        // so it stays set even if the bind then fails.
        GameInfoManager.getInstance().setPlatform("fb");

        // The type parameter is "1" in every bind request here; unbind requests carry no type at
        // all.
        String fbFlag = "1";
        // PRODUCTID is sent as gameId but is never signed, while GAMECODE is both signed and sent.
        String gameId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        // serverId is sent as gameServerId and is not part of any signature in this class.
        String serverId = GameInfoManager.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();
        // SECRETKEY is only an input to the signature and is never put into the Bundle.
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String facebookAppId = ConfigManager.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID");
        // The session's uid and loginToken identify the account being changed; every bind and
        // unbind request both signs and sends them.
        String uid = GameInfoManager.getInstance().getUid();
        String loginToken = GameInfoManager.getInstance().getLoginToken();
        // The server checks sign against the same fields joined in the same order with no
        // separators, so reordering the terms breaks verification. Facebook signs both the
        // configured FACEBOOK_APP_ID and the fbUserId argument, and the fbUserId argument is sent as
        // businessToken.
        String sign = SignUtils.sign(facebookAppId + fbUserId + accessToken + uid + loginToken + gameCode + timeStamp + secretKey);
        // The timeStamp sent must be the same string that went into the signature. That is why it
        // is read once into a local and not fetched again here.
        Bundle dataMap = new Bundle();
        dataMap.putString("timeStamp", timeStamp);
        dataMap.putString("accessToken", accessToken);
        dataMap.putString("businessToken", fbUserId);
        dataMap.putString("appId", facebookAppId);
        dataMap.putString("loginToken", loginToken);
        dataMap.putString("uid", uid);
        dataMap.putString("sign", sign);
        dataMap.putString("type", fbFlag);
        dataMap.putString("gameServerId", serverId);
        dataMap.putString("gameId", gameId);
        dataMap.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(dataMap);

        String urlBind = GlobalUrlConstants.getPassportUrl() + "facebook/sdk_bind";
        // Both outcomes report through the caller's callback. A parsed JSON reply goes to
        // handleBindResult, tagged with the platform type, and a transport failure goes to onError
        // with HttpClient.NETWORK_ERROR_CODE.
        JsonCallback jsonCallback = new JsonCallback<JSONObject>()
        {
            @Override
            public void callbackSuccess(JSONObject param)
            {
                handleBindResult(activity, param, UserType.FACEBOOK_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage)
            {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, errorMessage);
            }
        };

        HttpClient.getInstance().sendRequest(activity, urlBind, requestEntity, true, jsonCallback);

    }

    /**
     * Signs code and then idToken ahead of the shared session fields. Unlike the Facebook bind, no
     * app id is signed or sent.
     */
    protected void requestServerGoogleBind(final Activity activity, String code, String idToken, boolean isFirstLogin,
                                           final Callback<Map<String, String>> callback)
    {
        LogHelper.d(TAG, "requestServerGoogleBind");

        GameInfoManager.getInstance().setPlatform("google");

        String gpFlag = "1";
        String gameId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String serverId = GameInfoManager.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String uid = GameInfoManager.getInstance().getUid();
        String loginToken = GameInfoManager.getInstance().getLoginToken();
        // With code "c", idToken "t", uid "42", loginToken "abc", gameCode "g1", timeStamp "123"
        // and secretKey "k", the signed string is "ct42abcg1123k". There are no separators, so
        // field boundaries rest only on the order.
        String sign = SignUtils.sign(code + idToken + uid + loginToken + gameCode + timeStamp + secretKey);

        Bundle dataMap = new Bundle();
        dataMap.putString("timeStamp", timeStamp);
        dataMap.putString("idToken", idToken);
        dataMap.putString("code", code);
        dataMap.putString("uid", uid);
        dataMap.putString("loginToken", loginToken);
        dataMap.putString("sign", sign);
        dataMap.putString("type", gpFlag);
        dataMap.putString("gameServerId", serverId);
        dataMap.putString("gameId", gameId);
        dataMap.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(dataMap);

        String urlBind = GlobalUrlConstants.getPassportUrl() + "google/sdk_bind";
        JsonCallback jsonCallback = new JsonCallback<JSONObject>()
        {
            @Override
            public void callbackSuccess(JSONObject param)
            {
                handleBindResult(activity, param, UserType.GOOGLE_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage)
            {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, errorMessage);
            }
        };

        HttpClient.getInstance().sendRequest(activity, urlBind, requestEntity, true, jsonCallback);
    }

    /**
     * The two Twitter credentials are signed as accessToken then secretToken, but they are sent
     * under the names authToken and authSecret.
     */
    protected void requestServerTwitterBind(final Activity activity, String userId, String userName, String accessToken,
                                            String secretToken, boolean isFirstLogin, final Callback<Map<String, String>> callback)
    {
        LogHelper.i(TAG, "requestServerTwitterBind");

        GameInfoManager.getInstance().setPlatform("tw");

        String twFlag = "1";
        String gameId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String serverId = GameInfoManager.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String uid = GameInfoManager.getInstance().getUid();
        String loginToken = GameInfoManager.getInstance().getLoginToken();
        // Changing the order of accessToken and secretToken here changes the signature even though
        // the Bundle keys stay the same.
        String sign = SignUtils.sign(accessToken + secretToken + uid + loginToken + gameCode + timeStamp + secretKey);

        Bundle dataMap = new Bundle();
        dataMap.putString("timeStamp", timeStamp);
        dataMap.putString("uid", uid);
        dataMap.putString("loginToken", loginToken);
        dataMap.putString("authToken", accessToken);
        dataMap.putString("authSecret", secretToken);
        dataMap.putString("sign", sign);
        dataMap.putString("type", twFlag);
        dataMap.putString("gameServerId", serverId);
        dataMap.putString("gameId", gameId);
        dataMap.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(dataMap);

        String urlBind = GlobalUrlConstants.getPassportUrl() + "twitter/sdk_bind";
        JsonCallback jsonCallback = new JsonCallback<JSONObject>()
        {
            @Override
            public void callbackSuccess(JSONObject param)
            {
                handleBindResult(activity, param, UserType.TWITTER_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage)
            {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, errorMessage);
            }
        };

        HttpClient.getInstance().sendRequest(activity, urlBind, requestEntity, true, jsonCallback);

    }

    /**
     * LINE and Naver build identical requests; only the platform tag, the endpoint and the
     * UserType passed to handleBindResult differ. The single accessToken is the only platform
     * credential that is signed and sent.
     */
    @Override
    protected void requestServerLineBind(final Activity activity, String accessToken, boolean isFirstLogin,
                                         final Callback<Map<String, String>> callback)
    {
        LogHelper.i(TAG, "requestServerLineBind");

        GameInfoManager.getInstance().setPlatform("line");

        String lineFlag = "1";
        String gameId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String serverId = GameInfoManager.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String uid = GameInfoManager.getInstance().getUid();
        String loginToken = GameInfoManager.getInstance().getLoginToken();
        String sign = SignUtils.sign(accessToken + uid + loginToken + gameCode + timeStamp + secretKey);

        Bundle dataMap = new Bundle();
        dataMap.putString("timeStamp", timeStamp);
        dataMap.putString("uid", uid);
        dataMap.putString("loginToken", loginToken);
        dataMap.putString("accessToken", accessToken);
        dataMap.putString("sign", sign);
        dataMap.putString("type", lineFlag);
        dataMap.putString("gameServerId", serverId);
        dataMap.putString("gameId", gameId);
        dataMap.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(dataMap);
        String urlBind = GlobalUrlConstants.getPassportUrl() + "line/sdk_bind";

        JsonCallback jsonCallback = new JsonCallback<JSONObject>()
        {
            @Override
            public void callbackSuccess(JSONObject param)
            {
                handleBindResult(activity, param, UserType.LINE_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage)
            {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, errorMessage);
            }
        };
        HttpClient.getInstance().sendRequest(activity, urlBind, requestEntity, true, jsonCallback);
    }

    /**
     * Mirrors requestServerLineBind; only the "naver" tag, the naver/sdk_bind endpoint and
     * NAVER_TYPE differ, so a change to the signing rule applies to both.
     */
    @Override
    protected void requestServerNaverBind(final Activity activity, String accessToken, boolean isFirstLogin,
                                          final Callback<Map<String, String>> callback)
    {
        LogHelper.i(TAG, "requestServerNaverBind");

        GameInfoManager.getInstance().setPlatform("naver");

        String naverFlag = "1";
        String gameId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String serverId = GameInfoManager.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String uid = GameInfoManager.getInstance().getUid();
        String loginToken = GameInfoManager.getInstance().getLoginToken();
        // For accessToken "a" with uid "42", loginToken "abc", gameCode "g1", timeStamp "123" and
        // secretKey "k", the signed string is "a42abcg1123k".
        String sign = SignUtils.sign(accessToken + uid + loginToken + gameCode + timeStamp + secretKey);

        Bundle dataMap = new Bundle();
        dataMap.putString("timeStamp", timeStamp);
        dataMap.putString("uid", uid);
        dataMap.putString("loginToken", loginToken);
        dataMap.putString("accessToken", accessToken);
        dataMap.putString("sign", sign);
        dataMap.putString("type", naverFlag);
        dataMap.putString("gameServerId", serverId);
        dataMap.putString("gameId", gameId);
        dataMap.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(dataMap);
        String urlBind = GlobalUrlConstants.getPassportUrl() + "naver/sdk_bind";
        JsonCallback jsonCallback = new JsonCallback<JSONObject>()
        {
            @Override
            public void callbackSuccess(JSONObject param)
            {
                handleBindResult(activity, param, UserType.NAVER_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage)
            {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, errorMessage);
            }
        };
        HttpClient.getInstance().sendRequest(activity, urlBind, requestEntity, true, jsonCallback);
    }

    /**
     * Signs only the session fields and SECRETKEY, so the URL alone decides which platform is
     * unbound. userType is carried only to tag the result and to compare it with the session's
     * type.
     */
    private void requestServerUnbind(final Activity activity, String urlUnbind, final UserType userType, final Callback<Map<String, String>> callback)
    {
        LogHelper.i(TAG, "requestServerUnbind");

        String gameId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String serverId = GameInfoManager.getInstance().getServerId();
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String uid = GameInfoManager.getInstance().getUid();
        String loginToken = GameInfoManager.getInstance().getLoginToken();
        // With uid "42", loginToken "abc", gameCode "g1", timeStamp "123" and secretKey "k", the
        // signed string is "42abcg1123k", the same for all five platforms.
        String sign = SignUtils.sign(uid + loginToken + gameCode + timeStamp + secretKey);

        Bundle dataMap = new Bundle();
        dataMap.putString("timeStamp", timeStamp);
        dataMap.putString("uid", uid);
        dataMap.putString("sign", sign);
        dataMap.putString("loginToken", loginToken);
        dataMap.putString("gameServerId", serverId);
        dataMap.putString("gameId", gameId);
        dataMap.putString("gameCode", gameCode);

        RequestEntity requestEntity = new RequestEntity(dataMap);
        JsonCallback jsonCallback = new JsonCallback<JSONObject>()
        {
            @Override
            public void callbackSuccess(JSONObject param)
            {
                // handleUnbindResult takes only a Context, so the application context is passed
                // instead of the activity.
                handleUnbindResult(activity.getApplicationContext(), param, userType, callback);
            }

            @Override
            public void callbackError(String errorMessage)
            {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, errorMessage);
            }
        };

        HttpClient.getInstance().sendRequest(activity, urlUnbind, requestEntity, true, jsonCallback);

    }

    /**
     * optInt gives 0 when result is missing or not numeric, so only an explicit 1 counts as
     * success. optString gives "" for a missing msg, and optJSONObject gives null for a missing or
     * non-object data.
     */
    private void handleBindResult(Activity activity, JSONObject param, UserType userType, Callback<Map<String, String>> callback)
    {
        int res = param.optInt("result");
        String message = param.optString("msg");
        final JSONObject dataObject = param.optJSONObject("data");

        if (res == 1)
        {
            // 保存登录信息
            LoginConfigManager.getInstance().saveLoginInfo(activity.getApplicationContext(), userType, dataObject);

            // 绑定返回结果
            Map<String, String> bindMap = buildBindResult(userType, message, dataObject);
            // Success is reported with code 1, and the map comes from buildBindResult, which is
            // empty when data was null.
            callback.onSuccess(1, bindMap);
        }
        else
        {
            handleBindFailure(activity, userType, message, dataObject, callback);
        }
    }

    /**
     * Only Twitter has special failure handling. Every other platform gets onFailure with code 0
     * and the server's msg.
     */
    private void handleBindFailure(Activity activity, UserType userType, String message, JSONObject dataObject,
                                   Callback<Map<String, String>> callback)
    {
        switch (userType)
        {
            case TWITTER_TYPE:
                handleTwitterError(activity, dataObject, message, callback);
                break;
            default:
                callback.onFailure(0, message);
                break;
        }
    }

    /**
     * A Twitter failure is retried only when data holds an ERROR_CODE equal to
     * GlobalBaseLoginManager.TWITTER_ERROR_CODE. Missing data or any other code ends in
     * onFailure(0, msg).
     */
    private void handleTwitterError(final Activity activity, JSONObject dataObject, String message,
                                    final Callback<Map<String, String>> callback)
    {
        if (null != dataObject)
        {
            String errorCode = dataObject.optString("ERROR_CODE");
            if (GlobalBaseLoginManager.TWITTER_ERROR_CODE.equals(errorCode))
            {
                // clear the Twitter authorization and bind again
                logoutPlatform(activity, UserType.TWITTER_TYPE, null);
                // The retry reuses the same callback, and the first failure is not reported, so
                // the caller sees only the outcome of the retried bind.
                doBind(activity, UserType.TWITTER_TYPE, callback);
            }
            else
            {
                callback.onFailure(0, message);
            }
        }
        else
        {
            callback.onFailure(0, message);
        }
    }

    /**
     * Parses result, msg and data the same way as handleBindResult. On success it also reports in
     * ISLOGOUT whether the unbound platform is the one the session is logged in with.
     */
    private void handleUnbindResult(Context context, JSONObject param, UserType userType, Callback<Map<String, String>> callback)
    {
        int res = param.optInt("result");
        String message = param.optString("msg");
        final JSONObject dataObject = param.optJSONObject("data");

        if (res == 1)
        {
            // 保存登录信息
            LoginConfigManager.getInstance().saveLoginInfo(context, userType, dataObject);

            // 绑定返回结果
            Map<String, String> bindMap = buildBindResult(userType, message, dataObject);

            boolean platformGoogle = "1".equals(UserInfoCache.getInstance().getGpBindFlag());
            boolean platformFacebook = "1".equals(UserInfoCache.getInstance().getFbBindFlag());
            boolean platformTwitter = "1".equals(UserInfoCache.getInstance().getTwBindFlag());

            // update global unbind userType info
            UserType currentUserType = GameInfoManager.getInstance().getUserType();
            // Example: unbinding GOOGLE_TYPE while GameInfoManager holds GOOGLE_TYPE gives
            // ISLOGOUT "1" and sets the session type to ANYNOMOUS_TYPE. Unbinding FACEBOOK_TYPE in
            // that same session gives "0" and leaves the type unchanged.
            if (userType == currentUserType)
            {
                // ISLOGOUT is added after buildBindResult, so it is present even when data was
                // null and the map is otherwise empty.
                bindMap.put("ISLOGOUT", "1");
                GameInfoManager.getInstance().setUserType(UserType.ANYNOMOUS_TYPE);
            }
            else
            {
                bindMap.put("ISLOGOUT", "0");
            }

            callback.onSuccess(1, bindMap);
        }
        else
        {
            // Unlike a failed bind, a failed unbind gets no platform-specific handling; every
            // non-1 result goes straight to onFailure with code 0.
            callback.onFailure(0, message);
        }
    }

    /**
     * Binding state is read from UserInfoCache, not from dataObject. dataObject is only checked
     * for null, and a null value yields an empty map with no msg.
     */
    private Map<String, String> buildBindResult(UserType userType, String message, JSONObject dataObject)
    {
        Map<String, String> bindMap = new HashMap<String, String>();
        if (null == dataObject)
        {
            return bindMap;
        }

        // msg is the server message ("" when absent). Each of the five platforms then adds an
        // IS_BIND_* flag and a *_NAME entry, stored as UserInfoCache returns them; HashMap accepts
        // null values.
        bindMap.put("msg", message);

        // platformGoogle
        bindMap.put("IS_BIND_GP", UserInfoCache.getInstance().getGpBindFlag());
        bindMap.put("GP_NAME", UserInfoCache.getInstance().getGpName());

        // platformFacebook
        bindMap.put("IS_BIND_FB", UserInfoCache.getInstance().getFbBindFlag());
        bindMap.put("FB_NAME", UserInfoCache.getInstance().getFbName());

        // platformTwitter
        bindMap.put("IS_BIND_TW", UserInfoCache.getInstance().getTwBindFlag());
        bindMap.put("TW_NAME", UserInfoCache.getInstance().getTwName());

        // platformLine
        bindMap.put("IS_BIND_LINE", UserInfoCache.getInstance().getLineBindFlag());
        bindMap.put("LINE_NAME", UserInfoCache.getInstance().getLineName());

        // platformNaver
        bindMap.put("IS_BIND_NAVER", UserInfoCache.getInstance().getNaverBindFlag());
        bindMap.put("NAVER_NAME", UserInfoCache.getInstance().getNaverName());

        return bindMap;
    }
}
