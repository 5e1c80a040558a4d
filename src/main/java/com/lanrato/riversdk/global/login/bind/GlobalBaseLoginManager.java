/*
 * Drives account login: doLoginAction checks the network and sends each UserType to an anonymous
 * login, a migration-code login, a subclass hook or a third-party flow. Each server request method
 * signs its fields with the configured secret key and posts them to a passport endpoint. Every
 * server reply goes through handleCallbackSuccess. On result 1 it stores the login through
 * LoginConfigManager and hands the game an 11-key map; on any other result handleLoginFailed falls
 * back to anonymous login, retries the third-party login or reports failure. Logout clears local
 * state before asking the platform to sign out. A static dialog pair and onActivityResult keep
 * prompting for user info until the form page returns 100.
 */
package com.lanrato.riversdk.global.login.bind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.DeviceIdHelper;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.login.NormalLoginRequest;
import com.lanrato.riversdk.core.login.manager.BaseLoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.view.TipDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.global.model.UserInfoCache;
import com.lanrato.riversdk.global.view.TransparentView;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录实现类
 */
public class GlobalBaseLoginManager extends BaseLoginManager {

    public static final String TAG = "GlobalBaseLoginManager";

    public static final String USER_TYPE_KEY = "USERTYPE";
    public static final String FB_LOGIN_BEHAVIOR_KEY = "FB_LOGINBEHAVIOR";

    public static final String LOGIN_USERNAME_KEY = "LOGIN_USERNAME";
    public static final String LOGIN_PWD_KEY = "LOGIN_PWD";

    public static final String MIGRATE_CODE_KEY = "MIGRATE_CODE";
    public static final String MIGRATE_CODE_PWD_KEY = "MIGRATE_CODE_PWD";

    /**
     * Matched against the ERROR_CODE string of a failed Twitter reply in
     * handleTwitterRequestFailed; a match logs Twitter out and starts the Twitter login again.
     */
    public static final String TWITTER_ERROR_CODE = "89";
    /**
     * Matched against the ERROR_CODE string of a failed Facebook reply; a match logs Facebook out
     * and then restarts the Facebook login with the same game callback.
     */
    public static final String FACEBOOK_ERROR_CODE = "190";

    /**
     * The write-user-info page must return this result code for onActivityResult to treat the form
     * as completed; any other code shows the transparent view again.
     */
    public static final int RESULT_SUCCESS_CODE = 100;
    /**
     * Request code passed to WebViewLauncher.startForResult and matched in onActivityResult to
     * recognise the write-user-info page returning.
     */
    public static final int REQUEST_WRITE_USER_INFO = 111;
    /**
     * onActivityResult compares this with the result code, not the request code, when the request
     * is not REQUEST_WRITE_USER_INFO; a match reopens the tip dialog.
     */
    public static final int REQUEST_TRANSPARENT_VIEW = 222;
    public static final String EVENT_COMPLETE_USER_INFO = "custom_complete_user_info"; //完善用户信息事件
    /**
     * Event names sent to RiverDataMonitor each time the tip dialog or the transparent view is
     * shown.
     */
    public static final String EVENT_SHOW_USERINFO_TIP = "custom_show_userinfo_tip_dialog";
    public static final String EVENT_SHOW_TRANSPARENT_VIEW = "custom_show_transparent_view";

    /**
     * Empty hooks that subclasses can override; nothing in this class calls onLoginStart or
     * onActivityReady.
     */
    public void onLoginStart(Activity activity, Callback<Map<String, String>> callback) {
        //do nothing
    }

    public void onActivityReady(Activity activity) {
        //do nothing
    }

    /**
     * doLoginAction sends NORMAL_TYPE logins here, so unless a subclass overrides this method such
     * a login never invokes its callback.
     */
    public void loginWithBundle(final Activity activity, final DataBundle dataBundle,
                                final Callback<Map<String, String>> callback) {
        //do nothing
    }

    /**
     * Empty hook; no method in this class calls register.
     */
    public void register(final Activity activity, final DataBundle dataBundle,
                         final Callback<Map<String, String>> callback) {
        //do nothing
    }

    @RiverLogger
    public void doLoginAction(Activity activity, UserType loginType, DataBundle dataBundle, Callback<Map<String,
            String>> callback) {
        LogHelper.d(TAG, "doLoginAction" + " activity=" + activity + " loginType=" + loginType + " dataBundle=" + dataBundle + " callback=" + callback);

        // The attempt is tracked before the network check, so offline attempts are counted too.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_login", "execute_login", "");
        // Without a network the login fails through onError with HttpClient.NETWORK_ERROR_CODE and
        // the localised notice, before the login type is looked at.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.onError(HttpClient.NETWORK_ERROR_CODE, ResourceUtils.getString
                    (activity, "g1_network_error_notice"));
            return;
        }

        // Facebook is the only third-party type that forwards extra data; Google, Twitter, Line
        // and Naver call thirdPartyLogin with just the type.
        switch (loginType) {
            case NORMAL_TYPE:
                loginWithBundle(activity, dataBundle, callback);
                break;
            case ANYNOMOUS_TYPE:
                directLogin(activity, callback);
                break;
            case FACEBOOK_TYPE:
                // A null DataBundle becomes an empty Bundle, so the Facebook flow always gets
                // non-null data.
                Bundle data = (dataBundle == null) ? new Bundle() : dataBundle.getData();
                thirdPartyLoginWithData(activity, loginType, data, callback);
                break;
            case GOOGLE_TYPE:
                thirdPartyLogin(activity, loginType, callback);
                break;
            case TWITTER_TYPE:
                thirdPartyLogin(activity, loginType, callback);
                break;
            case MIGRATE_CODE:
                migrateCodeLogin(activity, dataBundle, callback);
                break;
            case LINE_TYPE:
                thirdPartyLogin(activity, loginType, callback);
                break;
            case NAVER_TYPE:
                thirdPartyLogin(activity, loginType, callback);
                break;
            // Any other UserType, such as NULL_TYPE, ends here and the callback is never invoked.
            default:
                break;

        }
    }

    @RiverLogger
    protected void directLogin(final Activity activity, final Callback<Map<String,
            String>> callback) {
        LogHelper.d(TAG, "directLogin" + " activity=" + activity + " loginCallback=" + callback);

        // Each request method overwrites this login type string before posting, so it reflects the
        // latest attempt, not the latest success.
        GameInfoManager.getInstance().setLoginType("mac");
        String timeStamp = ActivityUtils.getTimeStamp();
        // These config values are read again on every call; SECRETKEY is never put into the
        // request, it only feeds the signature.
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");

        // 取出用户辨别用户的 loginId，优先从配置里面去找（最近用户使用的loginId)
        String loginId = ConfigManager.getInstance().getLoginId();
        if (StringUtils.isEmpty(loginId)) {
            // 配置中没有找到缓存的loginId，就会自动生成一个一个，并且缓存到配置中
            DeviceIdHelper deviceIdHelper = new DeviceIdHelper(activity);
            // The generated UUID is saved at once, so later direct logins and migrate-code logins
            // read the same id from ConfigManager.
            loginId = deviceIdHelper.getDeviceUuid().toString();
            ConfigManager.getInstance().saveLoginId(activity, loginId);
        }
        // gpid is sent equal to loginId, and both fields carry the same value.
        String gpid = loginId;
        // The signature input is plain concatenation with no separators: login id u1, game code G,
        // timestamp 1000 and key K give u1G1000K. Changing the order or the set of fields changes
        // the signature.
        String signContent = gpid + gameCode + timeStamp + secretKey;
        String sign = SignUtils.sign(signContent);
        Bundle data = new Bundle();
        data.putString("loginId", loginId);
        data.putString("timeStamp", timeStamp);
        data.putString("gpid", gpid);
        data.putString("gameCode", gameCode);
        data.putString("gameId", productId);
        data.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(data);
        // The endpoint is the passport base URL plus a relative path; every login URL in this
        // class is built this way.
        String url = GlobalUrlConstants.getPassportUrl() + "direct_login";
        // Adapts the JSON callback to the game callback: a success goes to handleCallbackSuccess
        // with ANYNOMOUS_TYPE, and any transport error becomes onError with NETWORK_ERROR_CODE
        // whatever its cause.
        JsonCallback<JSONObject> transformCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.ANYNOMOUS_TYPE, result, callback);
            }

            public void callbackError(String error) {
                LogHelper.w(TAG, "callbackError error=" + error);
                callback.onError(HttpClient.NETWORK_ERROR_CODE, error);
            }
        };

        NormalLoginRequest normalLoginRequest = new NormalLoginRequest(UserType.ANYNOMOUS_TYPE, transformCallback);
        HttpClient.getInstance().post(activity, url, requestEntity, true, normalLoginRequest);
    }

    @RiverLogger
    protected void requestServerForFacebook(final Activity activity, String accessToken, String
            fbUserId, boolean registered, final Callback<Map<String, String>> callback) {
        // Tokens are logged as *** so credentials stay out of the log; the registered flag is only
        // logged and is never sent to the server.
        LogHelper.d(TAG, "requestServerForFacebook" + " activity=" + activity + " accessToken=***" + " businessToken=***" + " isAutoLogin=" + (registered ? 1 : 0) + " callback=" + callback);

        GameInfoManager.getInstance().setLoginType("fb");
        String timeStamp = ActivityUtils.getTimeStamp();
        String facebookAppId = ConfigManager.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID");
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // The Facebook signature covers the app id, user id and access token ahead of game code,
        // timestamp and key; the user id travels in the businessToken field.
        String signContent = facebookAppId + fbUserId + accessToken + gameCode + timeStamp +
                secretKey;
        String sign = SignUtils.sign(signContent);
        Bundle data = new Bundle();
        data.putString("accessToken", accessToken);
        data.putString("appId", facebookAppId);
        data.putString("businessToken", fbUserId);
        data.putString("timeStamp", timeStamp);
        data.putString("gameCode", gameCode);
        data.putString("gameId", productId);
        data.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(data);
        String url = GlobalUrlConstants.getPassportUrl() + "facebook/sdk_login";
        JsonCallback<JSONObject> transformCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.FACEBOOK_TYPE, result, callback);
            }

            public void callbackError(String error) {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, error);
            }
        };

        NormalLoginRequest normalLoginRequest = new NormalLoginRequest(UserType.FACEBOOK_TYPE, transformCallback);
        HttpClient.getInstance().post(activity, url, requestEntity, true, normalLoginRequest);
    }

    @RiverLogger
    public void requestServerForGoogle(final Activity activity, String authCode, String idToken,
                                       boolean registered, final Callback<Map<String,
            String>> callback) {
        LogHelper.d(TAG, "requestServerForGoogle" + " activity=" + activity + " authCode=***" + " idToken=***" + " isAutoLogin=" + (registered ? 1 : 0) + " callback=" + callback);

        GameInfoManager.getInstance().setLoginType("google");
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // Both the auth code and the id token are signed and sent; a null value is concatenated as
        // the text null.
        String signContent = authCode + idToken + gameCode + timeStamp + secretKey;
        String sign = SignUtils.sign(signContent);
        Bundle data = new Bundle();
        data.putString("code", authCode);
        data.putString("idToken", idToken);
        data.putString("timeStamp", timeStamp);
        data.putString("gameCode", gameCode);
        data.putString("gameId", productId);
        data.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(data);
        String url = GlobalUrlConstants.getPassportUrl() + "google/sdk_login";
        JsonCallback<JSONObject> transformCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.GOOGLE_TYPE, result, callback);
            }

            public void callbackError(String error) {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, error);
            }
        };
        NormalLoginRequest normalLoginRequest = new NormalLoginRequest(UserType.GOOGLE_TYPE, transformCallback);
        HttpClient.getInstance().post(activity, url, requestEntity, true, normalLoginRequest);

    }


    @RiverLogger
    public void requestServerForTwitter(final Activity activity, final String twitterId, String
            userName, String token, String secret, boolean registered,
                                        final Callback<Map<String, String>> callback) {
        // The Twitter user id and name are logged unmasked, but neither is signed or sent; only
        // the token and the secret reach the server.
        LogHelper.d(TAG, "requestServerForTwitter" + " activity=" + activity + " userId=" + twitterId + " userName=" + userName + " token=***" + " secret=***" + " isAutoLogin=" + (registered ? 1 : 0) + " callback=" + callback);

        GameInfoManager.getInstance().setLoginType("tw");
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String signContent = token + secret + gameCode + timeStamp + secretKey;
        String sign = SignUtils.sign(signContent);
        Bundle data = new Bundle();
        data.putString("timeStamp", timeStamp);
        data.putString("authToken", token);
        data.putString("authSecret", secret);
        data.putString("gameCode", gameCode);
        data.putString("gameId", productId);
        data.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(data);
        String url = GlobalUrlConstants.getPassportUrl() + "twitter/sdk_login";
        JsonCallback<JSONObject> transformCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.TWITTER_TYPE, result, callback);
            }

            public void callbackError(String error) {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, error);
            }
        };
        NormalLoginRequest normalLoginRequest = new NormalLoginRequest(UserType.TWITTER_TYPE, transformCallback);
        HttpClient.getInstance().post(activity, url, requestEntity, true, normalLoginRequest);
    }


    @RiverLogger
    protected void requestServerForLine(final Activity activity, String accessToken, boolean registered, final Callback<Map<String,
            String>> callback) {
        LogHelper.d(TAG, "requestServerForLine" + " activity=" + activity + " accessToken=***" + " isAutoLogin=" + (registered ? 1 : 0) + " callback=" + callback);

        GameInfoManager.getInstance().setLoginType("line");
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // Line and Naver sign the same four values and send identical field sets; they differ only
        // in the login type string, the endpoint and the UserType.
        String signContent = accessToken + gameCode + timeStamp + secretKey;
        String sign = SignUtils.sign(signContent);
        Bundle data = new Bundle();
        data.putString("accessToken", accessToken);
        data.putString("timeStamp", timeStamp);
        data.putString("gameCode", gameCode);
        data.putString("gameId", productId);
        data.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(data);
        String url = GlobalUrlConstants.getPassportUrl() + "line/sdk_login";
        JsonCallback<JSONObject> transformCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.LINE_TYPE, result, callback);
            }

            public void callbackError(String error) {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, error);
            }
        };
        NormalLoginRequest normalLoginRequest = new NormalLoginRequest(UserType.LINE_TYPE, transformCallback);
        HttpClient.getInstance().post(activity, url, requestEntity, true, normalLoginRequest);
    }


    @RiverLogger
    protected void requestServerForNaver(final Activity activity, String accessToken,
                                         boolean registered, final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerForNaver" + " activity=" + activity + " accessToken=***" + " isAutoLogin=" + (registered ? 1 : 0) + " callback=" + callback);

        // Same request shape as the Line flow, posted to the naver endpoint with NAVER_TYPE.
        GameInfoManager.getInstance().setLoginType("naver");
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String signContent = accessToken + gameCode + timeStamp + secretKey;
        String sign = SignUtils.sign(signContent);
        Bundle data = new Bundle();
        data.putString("accessToken", accessToken);
        data.putString("timeStamp", timeStamp);
        data.putString("gameCode", gameCode);
        data.putString("gameId", productId);
        data.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(data);
        String url = GlobalUrlConstants.getPassportUrl() + "naver/sdk_login";
        JsonCallback<JSONObject> transformCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.NAVER_TYPE, result, callback);
            }

            public void callbackError(String error) {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, error);
            }
        };
        NormalLoginRequest normalLoginRequest = new NormalLoginRequest(UserType.NAVER_TYPE, transformCallback);
        HttpClient.getInstance().post(activity, url, requestEntity, true, normalLoginRequest);
    }

    @RiverLogger
    protected void migrateCodeLogin(final Activity activity, DataBundle dataBundle,
                                    final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "migrateCodeLogin" + " activity=" + activity + " bundle=" + dataBundle + " callback=" + callback);

        // dataBundle must be non-null here, unlike the Facebook branch of doLoginAction, which
        // substitutes an empty Bundle.
        String migrateCode = dataBundle.getStringData(MIGRATE_CODE_KEY);
        String migratePassword = dataBundle.getStringData(MIGRATE_CODE_PWD_KEY);
        GameInfoManager.getInstance().setLoginType("migrate_code");
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE");
        String productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String loginId = ConfigManager.getInstance().getLoginId();
        // Falls back to LoginConfigManager's device login id without saving it, whereas
        // directLogin stores a newly generated id.
        if (StringUtils.isEmpty(loginId)) {
            loginId = LoginConfigManager.getInstance().getDeviceLoginId(activity);
        }
        // The password is sent in the pw field but is not part of the signature, which covers
        // code, login id, game code, timestamp and key in that order.
        String signContent = migrateCode + loginId + gameCode + timeStamp + secretKey;
        String sign = SignUtils.sign(signContent);
        Bundle data = new Bundle();
        data.putString("timeStamp", timeStamp);
        data.putString("code", migrateCode);
        data.putString("pw", migratePassword);
        data.putString("loginId", loginId);
        data.putString("gameCode", gameCode);
        data.putString("gameId", productId);
        data.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(data);
        String url = GlobalUrlConstants.getPassportUrl() + "migrate_code";
        JsonCallback<JSONObject> transformCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Success goes through handleMgCodeLoginCallbackSucc, so the migration flag is set
                // before the common success handling.
                handleMgCodeLoginCallbackSucc(activity, result, callback);
            }

            public void callbackError(String error) {
                callback.onError(HttpClient.NETWORK_ERROR_CODE, error);
            }
        };
        NormalLoginRequest normalLoginRequest = new NormalLoginRequest(UserType.MIGRATE_CODE,
                transformCallback);
        HttpClient.getInstance().post(activity, url, requestEntity, true, normalLoginRequest);

    }

    protected void handleMgCodeLoginCallbackSucc(Activity activity, JSONObject result,
                                                 Callback<Map<String, String>> callback) {
        // The flag is set only on result 1 and before handleCallbackSuccess, so it is already
        // stored when the game callback fires; failed replies leave it unchanged.
        LogHelper.i(TAG, " handleMgCodeLoginCallbackSucc  result = " + StringUtils.jsonToString(result));
        //迁移码登录成功后，设置登陆成功标志
        if (result != null) {
            int resultCode = result.optInt("result");
            if (resultCode == 1) {
                LoginConfigManager.getInstance().setMigrateCodeLogin(activity, true);
            }
        }
        handleCallbackSuccess(activity, UserType.MIGRATE_CODE, result, callback);
    }

    protected void handleCallbackSuccess(Activity activity, UserType userType, JSONObject
            result, Callback<Map<String, String>> callback) {
        LogHelper.i(TAG, " handleCallbackSuccess" + " userType = " + userType + " result = " + StringUtils.jsonToString(result));
        // A null result reaches neither onSuccess nor onFailure, so the game callback is not
        // invoked for that reply.
        if (result != null) {
            // optInt returns 0 when result is missing, so a reply without it is handled as a
            // failure.
            int resultCode = result.optInt("result");
            String message = result.optString("msg");
            JSONObject data = result.optJSONObject("data");

            if (resultCode == 1) {
                // All three stores are written before notifyLoginSuccess, so the game is notified
                // only after user data, account info and login record are saved; account info is
                // saved with two empty strings for these login types.
                LoginConfigManager.getInstance().saveUserData(activity.getApplicationContext(), userType, data);
                LoginConfigManager.getInstance().saveAccountInfo(activity.getApplicationContext(), "", "", userType);
                LoginConfigManager.getInstance().saveLoginRecord(activity.getApplicationContext(), userType, data);

                // Registration is tracked only when FIRST_PLAY is the string 1; a missing key
                // gives an empty string and the reply counts as a plain login.
                if ("1".equals(data.optString("FIRST_PLAY"))) {
                    // report to RiverDataMonitor for register
                    RiverDataMonitor.getInstance().trackSDKRegister(userType);
                }
                notifyLoginSuccess(activity, userType, message, data, callback);
            } else {
                // This is the only call of handleLoginFailed in this class, and it always passes
                // isRegister as false.
                handleLoginFailed(activity, userType, false, message, data, callback);
            }
        }
    }

    protected void notifyLoginSuccess(Activity activity, UserType userType, String message,
                                      JSONObject data, Callback<Map<String, String>> callback) {
        // Builds the map the game receives: 11 string entries. optString turns any missing server
        // field into an empty string, so every key is always present.
        Map<String, String> resultMap = new HashMap<String, String>();
        String uid = data.optString("UID");
        String timeStamp = data.optString("TIMESTAMP");
        String loginAccount = data.optString("LOGIN_ACCOUNT");
        String gameToken = data.optString("GAME_TOKEN");
        String loginToken = data.optString("LOGIN_TOKEN");
        String sid = data.optString("SID");
        String pid = data.optString("PID");

        String needComplete = data.optString("NEED_COMPLETE");
        String remark = data.optString("REMARK");

        // USER_TYPE is the enum's toString, and the code passed to onSuccess is always 1.
        resultMap.put("USER_TYPE", userType.toString());
        resultMap.put("UID", uid);
        resultMap.put("msg", message);
        resultMap.put("TIMESTAMP", timeStamp);
        resultMap.put("LOGIN_ACCOUNT", loginAccount);
        resultMap.put("GAME_TOKEN", gameToken);
        resultMap.put("LOGIN_TOKEN", loginToken);
        resultMap.put("SID", sid);
        resultMap.put("PID", pid);

        resultMap.put("NEED_COMPLETE", needComplete);
        resultMap.put("REMARK", remark);
        callback.onSuccess(1, resultMap);
    }

    public static void showUserInfoTipDialog(final Activity activity) {
        // Prompts the user to fill in user info. Write opens the form page and dismisses; close
        // dismisses and shows the transparent view, whose touch reopens this dialog, so the prompt
        // keeps coming back until the form page reports success.
        final TipDialog dialog = new TipDialog(activity);
        dialog.setTitle(ResourceUtils.getString(activity, "sdk_tip"));
        dialog.setContent(ResourceUtils.getString(activity, "sdk_require_write_info_text"));
        dialog.setPositiveButton(ResourceUtils.getString(activity, "sdk_write"), new View.OnClickListener() {
            public void onClick(View v) {
                // Each click is tracked before it is acted on.
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                openWriteUserInfoPage(activity);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(ResourceUtils.getString(activity, "sdk_close"), new View.OnClickListener() {
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                dialog.dismiss();
                showTransparentView(activity);
            }
        });
        dialog.show();
        // The show event is tracked on every display, including each reopen from the transparent
        // view.
        RiverDataMonitor.getInstance().trackEvent(EVENT_SHOW_USERINFO_TIP, new HashMap<String, String>());
    }

    private static void openWriteUserInfoPage(Activity activity) {
        // A null activity is only logged; otherwise the page opens with no extra data and
        // REQUEST_WRITE_USER_INFO so onActivityResult can match the reply.
        if (activity == null) {
            LogHelper.i(TAG, "openWriteUserInfoPage activity is null!");
            return;
        }
        WebViewLauncher.startForResult(activity, WebViewUtil.WebType.WRITE_USER_INFO, null,
                REQUEST_WRITE_USER_INFO);
    }

    private static void showTransparentView(final Activity activity) {
        // The touch listener reopens the tip dialog and then dismisses its own dialog; this method
        // and showUserInfoTipDialog call each other, so the cycle ends only when the form page
        // returns RESULT_SUCCESS_CODE.
        TransparentView transparentView = new TransparentView(activity, new TransparentView.OnTouchListener() {
            @Override
            public void onTouch(Dialog dialog) {
                showUserInfoTipDialog(activity);
                dialog.dismiss();
            }
        });
        transparentView.show();
        RiverDataMonitor.getInstance().trackEvent(EVENT_SHOW_TRANSPARENT_VIEW, new HashMap<String, String>());
    }

    @RiverLogger
    protected void handleLoginFailed(Activity activity, UserType userType, boolean isRegister, String message, JSONObject data, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "handleLoginFailed" + " activity=" + activity + " type=" + userType + " isRegister=" + (isRegister ? 1 : 0) + " msg=" + message + " data=" + data + " callback=" + callback);

        // Every failure is tracked with the fixed code 10002 before any recovery, so fallbacks and
        // retries are also counted as failures.
        if (isRegister) {
            // report to RiverDataMonitor for register failed
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, message);
        } else {
            // report to RiverDataMonitor for login failed
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10002, message);
        }
        if (data != null) {
            String errorCode = data.optString("ERROR_CODE");
            // ERROR_CODE 1 switches to anonymous login only when shouldDirectLogin allows it for
            // this type; otherwise the type-specific handlers below run.
            if ("1".equals(errorCode) && shouldDirectLogin(userType)) { //返回errorCode为1，就执行匿名登录
                handleLoginErrorCode(activity, userType, callback);
            } else {
                if (userType == UserType.TWITTER_TYPE) { // Twitter 登录错误处理
                    handleTwitterRequestFailed(activity, errorCode, message, callback);
                } else if (userType == UserType.FACEBOOK_TYPE) {
                    // 错误码190时，登出Facebook后重新发起登录
                    handleFacebookRequestFailed(activity, errorCode, message, callback);
                } else {
                    // Failure code 0 is used for every plain failure in this class.
                    callback.onFailure(0, message);
                }
            }
        } else {
            // Without data no error code can be read, so the server message goes straight to
            // onFailure.
            callback.onFailure(0, message);
        }
    }

    /**
     * 处理登录错误的errorCode，默认是匿名登录
     */

    @RiverLogger
    protected void handleLoginErrorCode(final Activity activity, final UserType userType, final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "handleLoginErrorCode" + " activity=" + activity + " userType=" + userType + " callback=" + callback);

        // The game's callback is handed to directLogin, so the game receives the anonymous login
        // result instead of the original login result.
        directLogin(activity, callback);
        // The platform session is logged out right after the anonymous request starts, with a
        // callback that ignores every outcome, so logout results never reach the game.
        platformLogout(activity, userType, new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(int error, Map<String, String> resultMap) {

            }

            @Override
            public void onFailure(int error, String message) {

            }

            @Override
            public void onError(int error, String message) {

            }
        });
    }


    @RiverLogger
    protected void handleFacebookRequestFailed(final Activity activity, final String errorCode, final String message, final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "handleFacebookRequestFailed" + " activity=" + activity + " errorCode=" + errorCode + " msg=" + message + " callback=" + callback);

        // Only the matching code triggers recovery. For Facebook, platformLogout calls onSuccess
        // right after sdkLogout, so thirdPartyLogin restarts at once with the game's callback; a
        // logout failure or error is passed on to the game instead.
        if (FACEBOOK_ERROR_CODE.equals(errorCode)) {
            Callback<Map<String, String>> platformLogoutCallback = new Callback<Map<String, String>>() {
                @Override
                public void onSuccess(int error, Map<String, String> resultMap) {
                    thirdPartyLogin(activity, UserType.FACEBOOK_TYPE, callback);
                }

                @Override
                public void onFailure(int error, String message) {
                    callback.onFailure(error, message);
                }

                @Override
                public void onError(int error, String message) {
                    callback.onError(error, message);
                }
            };
            platformLogout(activity, UserType.FACEBOOK_TYPE, platformLogoutCallback);
        } else {
            callback.onFailure(0, message);
        }
    }

    @RiverLogger
    protected void handleTwitterRequestFailed(Activity activity, String errorCode, String message, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "handleTwitterRequestFailed" + " activity=" + activity + " errorCode=" + errorCode + " msg=" + message + " callback=" + callback);

        if (TWITTER_ERROR_CODE.equals(errorCode)) {
            // Twitter is logged out with a null callback, and the new login starts straight away
            // without waiting for any logout result.
            sdkLogout(activity, UserType.TWITTER_TYPE, null); //登出当前Twitter
            thirdPartyLogin(activity, UserType.TWITTER_TYPE, callback); // 重新发起登陆操作
        } else {
            callback.onFailure(0, message);
        }
    }

    public boolean isLoggedIn(Context context) {
        // Reads the login state stored by LoginConfigManager; no server call is made.
        return LoginConfigManager.getInstance().isLoggedIn(context);
    }

    @RiverLogger
    public void logout(Context context, UserType userType, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "logout" + " context=" + context + " userType=" + userType + " callback=" + callback);

        // Local state is cleared before the platform call, so the game is logged out locally even
        // if platform logout fails; the callback reports only the platform step.
        clearLoginState(context);

        // 平台登出处理，callback是平台登出是否成功的通知回调
        platformLogout(context, userType, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The superclass sees every result before this class handles it.
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_USER_INFO) {
            if (resultCode == RESULT_SUCCESS_CODE) {
                RiverDataMonitor.getInstance().trackEvent(EVENT_COMPLETE_USER_INFO, new HashMap<String, String>());
            } else {
                // Any other result, including a cancel, shows the transparent view so the prompt
                // cycle continues.
                showTransparentView(activity);
            }
        } else if (resultCode == REQUEST_TRANSPARENT_VIEW) {
            showUserInfoTipDialog(activity);
        }
    }

    protected void clearLoginState(Context context) {
        // Clears in-memory game info and the user cache, then the stored login info, marks the
        // user logged out and resets the saved type to NULL_TYPE; platform sessions are left to
        // platformLogout.
        GameInfoManager.getInstance().clear();
        UserInfoCache.getInstance().clear();
        LoginConfigManager.getInstance().clearLoginInfo(context);
        LoginConfigManager.getInstance().setLoginState(context, false);
        LoginConfigManager.getInstance().saveUserType(context, UserType.NULL_TYPE);
    }

    @RiverLogger
    public void platformLogout(Context context, UserType userType, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "platformLogout" + " context=" + context + " userType=" + userType + " callback=" + callback);

        Map<String, String> resultMap = new HashMap<String, String>();
        // The cast requires an Activity; any other Context, such as an application context passed
        // to logout, throws ClassCastException.
        Activity activity = (Activity) context;
        // Facebook, Twitter and Naver get onSuccess with an empty map right after sdkLogout;
        // Google and Line only hand the callback to sdkLogout; every other type reports success
        // without calling sdkLogout.
        switch (userType) {
            case FACEBOOK_TYPE:
                sdkLogout(activity, userType, callback);
                if (callback != null) {
                    callback.onSuccess(1, resultMap);
                }
                break;
            case GOOGLE_TYPE:
                sdkLogout(activity, userType, callback);
                break;
            case TWITTER_TYPE:
                sdkLogout(activity, userType, callback);
                if (callback != null) {
                    callback.onSuccess(1, resultMap);
                }
                break;
            case LINE_TYPE:
                sdkLogout(activity, userType, callback);
                break;
            case NAVER_TYPE:
                sdkLogout(activity, userType, callback);
                if (callback != null) {
                    callback.onSuccess(1, resultMap);
                }
                break;
            default:
                if (callback != null) {
                    callback.onSuccess(1, resultMap);
                }
                break;
        }
    }

}
