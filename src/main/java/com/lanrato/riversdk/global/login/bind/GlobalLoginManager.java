/*
 * Process-wide entry point for login that picks one login module by user mode and forwards every
 * call to it. getLoginManager creates the module lazily and only once, so every public method
 * reaches the same AccountLoginManager or AnonymousLoginHandler, always resolved with the
 * application context. Switching accounts is a two-step chain: platform logout for the bundle's
 * USERTYPE, then doLoginAction with the same bundle. callback2Game turns the server's login map
 * into the key set handed to the game.
 */
package com.lanrato.riversdk.global.login.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.ad.AdManager;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.GameCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.UserInfoCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 登录接口入口，按用户模式选择登录模块
 */
@RiverLogger
public class GlobalLoginManager {

    public static final String TAG = "GlobalLoginManager";

    /**
     * Double-checked locking: volatile ensures a thread that skips the lock sees a fully
     * constructed instance.
     */
    private static volatile GlobalLoginManager instance = null;

    /**
     * Set only inside the synchronized getLoginManager and never replaced by this class; volatile
     * so reads see the finished module.
     */
    private volatile GlobalBaseLoginManager loginManager;

    static {
        LogHelper.d();
    }

    private GlobalLoginManager() {
    }

    public static GlobalLoginManager getInstance() {
        if (null == instance) {
            synchronized (GlobalLoginManager.class) {
                if (null == instance) {
                    instance = new GlobalLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取登录模块
     *
     * @param context
     * @return
     */
    public synchronized GlobalBaseLoginManager getLoginManager(Context context) {
        LogHelper.d(TAG, "getLoginManager" + " context=" + context);
        // Mode resolution runs only on the first call; a USER_MODE that changes later has no
        // effect for the rest of the process.
        if (loginManager == null) {
            LoginManagerFactory factory = new LoginManagerFactory();

            ConfigManager configManager = ConfigManager.getInstance();

            String userMode = configManager.getConfigBundle().getStringData("USER_MODE");

            // Config wins over storage: a configured USER_MODE is saved so a later launch without
            // it keeps the same mode, while an empty one falls back to the saved value.
            if (StringUtils.isEmpty(userMode)) {
                userMode = LoginConfigManager.getInstance().getUserMode(context);

            } else {
                LoginConfigManager.getInstance().saveUserMode(context, userMode);
            }

            // The factory maps the resolved string to a module; an empty mode from both sources
            // still yields a module, the anonymous one.
            loginManager = factory.getLoginManager(userMode);
        }
        return loginManager;
    }

    /**
     * Creates the login module for the configured or saved user mode ahead of the first login.
     */
    public void init(Context context) {
        LogHelper.d(TAG, "init" + " context=" + context);
        getLoginManager(context.getApplicationContext());
    }

    /**
     * Sets the platform's sign-in up; onFailure when the type has no sign-in or its settings are
     * missing.
     */
    public void initPlatform(Activity activity, UserType userType, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "initPlatform" + " activity=" + activity + " userType=" + userType);
        getLoginManager(activity.getApplicationContext()).initPlatform(activity, userType, callback);
    }

    /**
     * 游戏自动登录接口
     *
     * @param activity
     * @param callback
     */
    public void autoLogin(final Activity activity, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "autoLogin"
                + " activity=" + activity
                + " loginCallback=" + callback);

        // Delegates to the module's onLoginStart, which in account mode may open the login screen
        // instead of logging in.
        getLoginManager(activity.getApplicationContext()).onLoginStart(activity, callback);
    }

    /**
     * 游戏登录接口
     *
     * @param activity
     * @param loginType
     * @param dataBundle
     * @param callback
     */
    public void doLoginAction(Activity activity, UserType loginType, DataBundle dataBundle, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "doLoginAction"
                + " activity=" + activity
                + " type=" + loginType
                + " bundle=" + dataBundle
                + " loginCallback=" + callback);
        getLoginManager(activity.getApplicationContext()).doLoginAction(activity, loginType, dataBundle, callback);
    }

    /**
     * 显示登录界面
     *
     * @param activity
     */
    public void presentLoginView(Activity activity) {
        LogHelper.d(TAG, "presentLoginView"
                + " activity=" + activity);
        // In account mode this starts SDKLoginActivity for a result.
        getLoginManager(activity.getApplicationContext()).onActivityReady(activity);
    }

    /**
     * 游戏登出接口
     *
     * @param context
     * @param userType
     * @param callback
     */
    public void logout(final Context context, final UserType userType, final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "logout"
                + " context=" + context
                + " userType=" + userType
                + " logoutCallback=" + callback);
        getLoginManager(context.getApplicationContext()).logout(context, userType, callback);
    }

    /**
     * 平台登出接口
     *
     * @param context
     * @param userType
     * @param callback
     */
    public void platformLogout(final Context context, final UserType userType, final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "platformLogout"
                + " context=" + context
                + " userType=" + userType
                + " logoutCallback=" + callback);
        getLoginManager(context.getApplicationContext()).platformLogout(context, userType, callback);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult"
                + " activity=" + activity
                + " requestCode=" + requestCode
                + " resultCode=" + resultCode
                + " data=" + data);
        // Passes the host activity's result to the module; account mode starts its login screen
        // under request code 100.
        getLoginManager(activity.getApplicationContext()).onActivityResult(activity, requestCode, resultCode, data);
    }

    public void dispose(Activity activity) {
        LogHelper.d(TAG, "dispose"
                + " activity=" + activity);
        // The module receives the application context here, not the activity.
        getLoginManager(activity.getApplicationContext()).dispose(activity.getApplicationContext());
    }


    public void register(Activity activity, String account, String pwd, Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "register"
                + " activity=" + activity
                + " account=" + account
                + " pwd=***"
                + " callback=" + callback);
        // Packs the credentials under the keys AccountLoginManager.register reads; whichever
        // module is active receives this same bundle.
        DataBundle dataBundle = new DataBundle();
        dataBundle.putStringData("LOGIN_USERNAME", account);
        dataBundle.putStringData("LOGIN_PWD", pwd);
        getLoginManager(activity.getApplicationContext()).register(activity, dataBundle, callback);
    }

    /**
     * 提示用户登录成功
     *
     * @param activity
     */
    public void showWelcomeToast(final Activity activity) {
        LogHelper.d(TAG, "showWelcomeToast"
                + " activity=" + activity);
        // Passes no finish listener, so nothing is notified when the dialog ends.
        showWelcomeDialog(activity, null);
    }

    /**
     * 显示不同账号渠道的欢迎消息弹窗
     *
     * @param activity
     */
    public void showWelcomeDialog(final Activity activity, WelcomeDialog.OnFinishedListener callback) {
        LogHelper.d(TAG, "showWelcomeDialog"
                + " activity=" + activity
                + " callback=" + callback);
        // Nothing is shown for an invalid activity; a non-empty last channel is passed to show(),
        // otherwise the game's welcome text is.
        if (ActivityUtils.isActivityValid(activity)) {
            String channel = UserInfoCache.getInstance().getLastChannel();
            WelcomeDialog welcomeDialog = new WelcomeDialog(activity, callback);
            if (StringUtils.isNotEmpty(channel)) {
                welcomeDialog.show(channel);
            } else {
                welcomeDialog.show(GameInfoManager.getInstance().getWelcomeText());
            }
        }
    }


    /**
     * dataBundle must be non-null and carry USERTYPE, since it is read here and again in
     * doSwitchAccountAction. The new login starts only after the platform logout succeeds; failure
     * and error are forwarded to callback unchanged and end the switch.
     */
    public void switchPlatAccount(final Activity activity, final DataBundle dataBundle, final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "switchPlatAccount"
                + " activity=" + activity
                + " dataBundle=" + dataBundle
                + " callback=" + callback);
        //第一步 平台登出
        platformLogout(activity, UserType.toUserType(dataBundle.getStringData("USERTYPE")), new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(int requestCode, Map<String, String> serverParams) {
                doSwitchAccountAction(activity, dataBundle, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                callback.onError(requestCode, errorMsg);
            }
        });
    }

    protected void clearLoginInfo(Context context) {
        LogHelper.d(TAG, "clearLoginInfo"
                + " context=" + context);
        // Resets in-memory state and stored user info, turns auto-login off and sets the last user
        // type to NULL_TYPE, which AccountLoginManager.onLoginStart treats as NORMAL_TYPE.
        GameInfoManager.getInstance().reset();
        UserInfoCache.getInstance().clear();
        LoginConfigManager.getInstance().clearUserInfo(context);
        LoginConfigManager.getInstance().setAutoLogin(context, false);
        LoginConfigManager.getInstance().setLastUserType(context, UserType.NULL_TYPE);
    }


    /**
     * 第二步 选择对应的平台登录
     *
     * @param activity
     * @param params
     * @param callback
     */
    private void doSwitchAccountAction(final Activity activity, final DataBundle params, final Callback<Map<String, String>> callback) {
        LogHelper.d(TAG, "doSwitchAccountAction"
                + " activity=" + activity
                + " params=" + params
                + " callback=" + callback);
        // The whole bundle, USERTYPE included, is passed on as login data, so it must also hold
        // whatever the chosen type's login reads.
        UserType loginType = UserType.toUserType(params.getStringData("USERTYPE"));
        // start online login
        LogHelper.i(TAG, "doSwitchAccountAction loginType = " + loginType);
        getLoginManager(activity.getApplicationContext()).doLoginAction(activity, loginType, params, callback);
    }

    /**
     * 回调给游戏
     *
     * @param serverParams
     * @param callback
     */
    public void callback2Game(Map<String, String> serverParams, GameCallback callback) {
        LogHelper.d(TAG, "callback2Game"
                + " serverParams=" + serverParams
                + " callback=" + callback);
        // A null callback makes this a no-op.
        if (callback != null) {
            Map<String, String> game2sdkParams = new HashMap<>();
            // Keys missing from serverParams come through as null, except SID and PID, which
            // default to an empty string; for example, a reply without PID gives pid "" but one
            // without REMARK gives remark null.
            game2sdkParams.put("userType", serverParams.get("USER_TYPE"));
            game2sdkParams.put("msg", serverParams.get("msg"));
            game2sdkParams.put("userId", serverParams.get("UID"));
            game2sdkParams.put("sign", serverParams.get("GAME_TOKEN"));
            game2sdkParams.put("timeStamp", serverParams.get("TIMESTAMP"));
            // Device, game code, unique id, afid and channel come from SDK state rather than the
            // server reply.
            game2sdkParams.put("device", ConfigManager.getInstance().getDeviceId());
            game2sdkParams.put("gameCode", ConfigManager.getInstance().getConfigBundle().getStringData("GAMECODE"));
            game2sdkParams.put("SID", serverParams.containsKey("SID") ? serverParams.get("SID") : "");
            game2sdkParams.put("pid", serverParams.containsKey("PID") ? serverParams.get("PID") : "");
            game2sdkParams.put("uniqueId", ConfigManager.getInstance().getUniqueId());
            game2sdkParams.put("afid", AdManager.getInstance().getAfid());
            game2sdkParams.put("channelId", ConfigManager.getInstance().getChannelConfig().getStringData("RiverSDK.PublishPlatform"));
            game2sdkParams.put("is_gp_bind", UserInfoCache.getInstance().getGpBindFlag());
            game2sdkParams.put("gp_name", UserInfoCache.getInstance().getGpName());
            game2sdkParams.put("is_fb_bind", UserInfoCache.getInstance().getFbBindFlag());
            game2sdkParams.put("fb_name", UserInfoCache.getInstance().getFbName());
            game2sdkParams.put("is_tw_bind", UserInfoCache.getInstance().getTwBindFlag());
            game2sdkParams.put("tw_name", UserInfoCache.getInstance().getTwName());
            game2sdkParams.put("is_line_bind", UserInfoCache.getInstance().getLineBindFlag());
            game2sdkParams.put("line_name", UserInfoCache.getInstance().getLineName());
            game2sdkParams.put("is_naver_bind", UserInfoCache.getInstance().getNaverBindFlag());
            game2sdkParams.put("naver_name", UserInfoCache.getInstance().getNaverName());
            game2sdkParams.put("remark", serverParams.get("REMARK"));
            // fromPreRegister is sent as the string "1" or "0", not a boolean.
            game2sdkParams.put("fromPreRegister", GameInfoManager.getInstance().isFromPreRegister() ? "1" : "0");

            // The game always receives result code 1 from this method.
            callback.onResult(1, game2sdkParams);
        }

    }

    private class LoginManagerFactory {
        public GlobalBaseLoginManager getLoginManager(String mode) {
            // Only the exact string "1" selects account mode; any other value, including null,
            // selects anonymous mode.
            if ("1".equals(mode)) {
                return new AccountLoginManager();
            } else {
                return new AnonymousLoginHandler();
            }
        }
    }

}
