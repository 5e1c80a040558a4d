/*
 * Implements the account (username and password) login mode on top of GlobalBaseLoginManager.
 * onLoginStart either opens the SDK login screen or replays the last saved login through the
 * inherited doLoginAction. loginWithBundle and register both build a signed form from the bundle's
 * LOGIN_USERNAME and LOGIN_PWD plus the config's GAMECODE, PRODUCTID and SECRETKEY, then post it
 * to the passport service. Both server replies go through handleCallbackSuccess, which caches the
 * account on result 1 and otherwise hands off to the inherited failure handling.
 * handleLoginErrorCode overrides the base hook to reopen the login screen and log the platform
 * account out.
 */
package com.lanrato.riversdk.global.login.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.login.NormalLoginRequest;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 账号模式
 */
public class AccountLoginManager extends GlobalBaseLoginManager {

    @Override
    public void onLoginStart(Activity activity, final Callback<Map<String, String>> callback) {
        // When auto-login is not allowed, the login screen is shown instead and the callback is
        // not invoked on this path.
        boolean canAutoLogin = canAutoLogin(activity);
        if (!canAutoLogin) {
            LogHelper.i("GlobalBaseLoginManager", "onLoginStart canAutoLogin=" + canAutoLogin);
            onActivityReady(activity);
            return;
        }

        // An empty saved string leaves NULL_TYPE; NULL_TYPE, whether left here or returned by
        // toUserType, is replaced by NORMAL_TYPE below, so a first launch with auto-login allowed
        // replays the account login.
        UserType lastType = UserType.NULL_TYPE;
        String lastTypeStr = LoginConfigManager.getInstance().getLastUserType(activity);
        if (StringUtils.isNotEmpty(lastTypeStr)) {
            lastType = UserType.toUserType(lastTypeStr);
        }

        if (lastType == UserType.NULL_TYPE) {
            lastType = UserType.NORMAL_TYPE;
        }

        // Only NORMAL_TYPE fills the bundle; every other saved type is passed to doLoginAction
        // with an empty bundle.
        DataBundle dataBundle = new DataBundle();

        if (lastType == UserType.NORMAL_TYPE) {
            //获取本地保存的账号信息
            String username = LoginConfigManager.getInstance().getSavedUsername(activity);
            String passwd = LoginConfigManager.getInstance().getSavedPassword(activity);

            // These are the same keys loginWithBundle and register read, so the saved credentials
            // and freshly typed ones travel in the same shape.
            dataBundle.putStringData("LOGIN_USERNAME", username);
            dataBundle.putStringData("LOGIN_PWD", passwd);

        }

        doLoginAction(activity, lastType, dataBundle, callback);

    }

    /**
     * 显示登录界面
     *
     * @param activity
     */
    @Override
    public void onActivityReady(Activity activity) {
        // Opens SDKLoginActivity with GlobalLoginContentView named as its content, started for a
        // result under request code 100.
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.global.login.view.GlobalLoginContentView");
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void loginWithBundle(Activity activity, DataBundle dataBundle, Callback<Map<String, String>> callback) {
        // A null bundle counts as empty credentials, which opens the login screen instead of
        // sending a request; the callback is not called on that path.
        String username = dataBundle == null ? "" : dataBundle.getStringData("LOGIN_USERNAME", "");
        String passwd = dataBundle == null ? "" : dataBundle.getStringData("LOGIN_PWD", "");
        LogHelper.i("GlobalBaseLoginManager", "loginWithBundle activity = " + activity + " username = " + username);
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(passwd)) {
            LogHelper.i("GlobalBaseLoginManager", "loginWithBundle the username or pwd is empty!");
            onActivityReady(activity);
        } else {

            // Sets the platform type on the shared GameInfoManager before each request is built.
            GameInfoManager.getInstance().setPlatformType("mac");
            String timestamp = ActivityUtils.getTimeStamp();
            String gameCode = ConfigManager.getInstance().getConfigBundle().getStringData("GAMECODE");
            String gameId = ConfigManager.getInstance().getConfigBundle().getStringData("PRODUCTID");
            String secretKey = ConfigManager.getInstance().getConfigBundle().getStringData("SECRETKEY");

            // 构造sign
            String source = username + passwd + gameCode + timestamp + secretKey;
            // The sign source is a plain concatenation in this fixed order with no separators;
            // register uses the identical order, so changing it here alone would make the two
            // requests sign differently.
            String sign = SignUtils.sign(source);

            Bundle bundle = new Bundle();
            bundle.putString("loginName", username);
            bundle.putString("loginPwd", passwd);
            bundle.putString("timeStamp", timestamp);
            bundle.putString("gameCode", gameCode);
            bundle.putString("gameId", gameId);
            bundle.putString("sign", sign);
            RequestEntity requestEntity = new RequestEntity(bundle);
            // Login and register differ only in this endpoint, the isRegister flag passed to the
            // result handler, and the prepare() call made in register.
            String url = GlobalUrlConstants.getPassportUrl() + "login/sdk_login";
            JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject data) {
                    // isRegister false lets the shared handler treat a rejected reply as a failed
                    // login rather than a failed registration.
                    handleCallbackSuccess(activity, UserType.NORMAL_TYPE, false, username, passwd, data, callback);
                }

                public void callbackError(String message) {
                    // Transport failures reach the caller as onError with
                    // HttpClient.NETWORK_ERROR_CODE; replies the server rejects go through
                    // handleCallbackSuccess instead.
                    callback.onError(HttpClient.NETWORK_ERROR_CODE, message);
                }
            };
            // Unlike register, the NormalLoginRequest here is posted without calling prepare()
            // first.
            HttpClient.getInstance().post(activity, url, requestEntity, true, new NormalLoginRequest(UserType.NORMAL_TYPE, jsonCallback));
        }
    }

    @Override
    public void register(Activity activity, DataBundle dataBundle, Callback<Map<String, String>> callback) {
        final String username = dataBundle == null ? "" : dataBundle.getStringData("LOGIN_USERNAME", "");
        final String passwd = dataBundle == null ? "" : dataBundle.getStringData("LOGIN_PWD", "");
        LogHelper.i("GlobalBaseLoginManager", "register activity = " + activity + " username = " + username);
        // With an empty username or password, registration only logs; neither the callback nor the
        // login screen is triggered.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(passwd)) {
            LogHelper.i("GlobalBaseLoginManager", "register the username or pwd is empty!");
        } else {

            GameInfoManager.getInstance().setPlatformType("mac");
            String timestamp = ActivityUtils.getTimeStamp();
            String gameCode = ConfigManager.getInstance().getConfigBundle().getStringData("GAMECODE");
            String gameId = ConfigManager.getInstance().getConfigBundle().getStringData("PRODUCTID");
            String secretKey = ConfigManager.getInstance().getConfigBundle().getStringData("SECRETKEY");

            // 构造sign
            String source = username + passwd + gameCode + timestamp + secretKey;
            // Same sign scheme and field order as loginWithBundle, so both endpoints receive
            // identically shaped forms.
            String sign = SignUtils.sign(source);

            Bundle bundle = new Bundle();
            bundle.putString("loginName", username);
            bundle.putString("loginPwd", passwd);
            bundle.putString("timeStamp", timestamp);
            bundle.putString("gameCode", gameCode);
            bundle.putString("gameId", gameId);
            bundle.putString("sign", sign);
            RequestEntity requestEntity = new RequestEntity(bundle);
            String url = GlobalUrlConstants.getPassportUrl() + "register/sdk_register";
            JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject data) {
                    // isRegister true marks the reply as coming from registration for
                    // handleLoginFailed.
                    handleCallbackSuccess(activity, UserType.NORMAL_TYPE, true, username, passwd, data, callback);
                }

                public void callbackError(String message) {
                    callback.onError(HttpClient.NETWORK_ERROR_CODE, message);
                }
            };
            NormalLoginRequest normalLoginRequest = new NormalLoginRequest(UserType.NORMAL_TYPE, jsonCallback);
            normalLoginRequest.prepare();
            HttpClient.getInstance().post(activity, url, requestEntity, true, normalLoginRequest);
        }
    }

    /**
     * 账号登录/注册结果处理
     *
     * @param result
     */
    private void handleCallbackSuccess(Activity activity, UserType userType, boolean isRegister, String username, String passwd, JSONObject result, Callback<Map<String, String>> loginCallback) {
        LogHelper.i("GlobalBaseLoginManager", " handleCallbackSuccess userType = " + userType
                + " username = " + username
                + " result = " + StringUtils.toJsonString(result));

        // A null reply ends here silently, and no callback fires.
        if (result != null) {
            int resultCode = result.optInt("result");
            String msg = result.optString("msg");
            JSONObject data = result.optJSONObject("data");

            // Only result 1 counts as success; any other value, including the 0 that optInt
            // returns when the field is missing, goes to handleLoginFailed. On success the login
            // result and credentials are stored before the caller is notified, so the cache is
            // already filled when the callback runs.
            if (resultCode == 1) {
                // 保存登录结果本地缓存
                LoginConfigManager.getInstance().saveLoginResult(activity, userType, data);
                // 缓存用户名和密码
                LoginConfigManager.getInstance().saveAccount(activity, username, passwd, userType);
                //  首次登录上报
                if ("1".equals(data.optString("FIRST_PLAY"))) {
                    // FIRST_PLAY equal to "1" is tracked as an SDK registration for both login and
                    // register replies.
                    RiverDataMonitor.getInstance().trackSDKRegister(userType);
                }
                // 通知登录成功
                notifyLoginSuccess(activity, userType, msg, data, loginCallback);


            } else {
                // 登录失败处理
                handleLoginFailed(activity, userType, isRegister, msg, data, loginCallback);
            }
        }
    }

    @Override
    protected void handleLoginErrorCode(Activity activity, UserType userType, Callback<Map<String, String>> callback) {
        // 显示登录界面，并登出平台账号
        onActivityReady(activity);
        // The logout outcome is ignored because all three callbacks are empty; the login screen is
        // shown whatever the platform logout does.
        platformLogout(activity, userType, new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(int requestCode, Map<String, String> callbackResult) {

            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {

            }

            @Override
            public void onError(int requestCode, String errorMsg) {

            }
        });
    }

}
