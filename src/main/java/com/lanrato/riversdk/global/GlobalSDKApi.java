/*
 * Serves as the game-facing entry point of the SDK's global edition, built on BaseSDKApi. Many
 * public sqSDK methods follow the same steps. They log their arguments and store the game's
 * callback in the SDKCallbackInstance registry under a slot type such as INIT, LOGIN, SWITCH,
 * PURCHASE or WEBVIEW. Then they hand the work to a singleton manager, whose result comes back to
 * the game either through that slot or through a callback passed directly. Initialization runs as
 * a dependency graph of tasks in a TaskFlow, and the lifecycle hooks forward to the same managers.
 * Reporting a server code is what brings in role data, the float view, resupply checks and push
 * setup after login.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.KeyHashUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.ad.AdManager;
import com.lanrato.riversdk.core.api.BaseSDKApi;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShareManager;
import com.lanrato.riversdk.core.firebase.config.RemoteConfigManager;
import com.lanrato.riversdk.global.firebase.FirebaseManager;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigHelper;
import com.lanrato.riversdk.core.lifecycle.OnCreateHelper;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.callback.ShareCallback;
import com.lanrato.riversdk.core.social.SocialShareManager;
import com.lanrato.riversdk.core.task.Task;
import com.lanrato.riversdk.core.task.TaskFlow;
import com.lanrato.riversdk.core.taskflow.TaskFlowManager;
import com.lanrato.riversdk.core.util.LocaleConfigUtils;
import com.lanrato.riversdk.core.util.PurchaseCallbackWrapper;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.init.AdPluginInitTask;
import com.lanrato.riversdk.global.init.CallbackInitTask;
import com.lanrato.riversdk.global.init.FacebookInitTask;
import com.lanrato.riversdk.global.init.InitSdkParamsTask;
import com.lanrato.riversdk.global.init.OtherInitTask;
import com.lanrato.riversdk.global.init.SdkUpdateTask;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.global.login.bind.GlobalBaseLoginManager;
import com.lanrato.riversdk.global.login.bind.GlobalBindManager;
import com.lanrato.riversdk.global.login.bind.GlobalLoginManager;
import com.lanrato.riversdk.global.model.UserInfoCache;
import com.lanrato.riversdk.global.privacy.PrivacyCallback;
import com.lanrato.riversdk.global.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.global.push.NotificationManager;
import com.lanrato.riversdk.global.share.ShareAwardAction;
import com.lanrato.riversdk.global.util.LocaleUtils;
import com.lanrato.riversdk.global.utils.LoginSupportChecker;
import com.lanrato.riversdk.global.api.NotifyApi;
import com.lanrato.riversdk.global.utils.PrivacyManager;
import com.lanrato.riversdk.global.webview.utils.WebUrlUtils;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most of the state this class works with lives in singleton managers reached through
 * getInstance(). Calls made from different places therefore share the same login, purchase,
 * float-view and callback-registry state.
 */
@RiverLogger
public class GlobalSDKApi extends BaseSDKApi {

    public static final String TAG = "GlobalSDKApi";

    /**
     * SDK初始化
     *
     * @param activity 接入游戏的Activity
     * @param callback 初始化回调
     */
    public void sqSDKInit(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInit" + " activity=" + activity + " callback=" + callback);

        // 注册回调
        Context context = activity.getApplicationContext();
        // The init callback is not passed to any task directly. It is stored under the INIT slot,
        // so the result reaches the game only through the registry.
        SDKCallbackInstance.getInstance().putCallback(SDKCallbackInstance.SDKCallbackType.INIT, callback);

        // Dependency graph: InitSdkParams has no prerequisite. AdPlugin and SdkUpdate wait for it.
        // Other and Callback wait for AdPlugin. Facebook waits for both InitSdkParams and the task
        // named RiverRouterInit. So the Callback task can only run after parameters and the ad
        // plugin have both finished.
        TaskFlow taskFlow = TaskFlowManager.getInstance().newTaskFlow();
        Task taskInitParams = new InitSdkParamsTask(context, this);
        Task taskAD = new AdPluginInitTask(context, this);
        Task taskFB = new FacebookInitTask(context, this);
        Task taskCallback = new CallbackInitTask(context, this);
        Task taskUpdate = new SdkUpdateTask(context, this);
        Task taskOther = new OtherInitTask(context, this);

        taskFlow.addTask(taskInitParams);
        taskFlow.addTask(taskAD).dependsOn(taskInitParams);
        taskFlow.addTask(taskUpdate).dependsOn(taskInitParams);
        taskFlow.addTask(taskOther).dependsOn(taskAD);

        // 依赖参数初始化任务与RiverRouterInit任务
        Task routerInitTask = taskFlow.createTask("RiverRouterInit");
        taskFlow.addTask(taskFB).dependsOnAll(new Task[]{taskInitParams, routerInitTask});
        taskFlow.addTask(taskCallback).dependsOn(taskAD);
        // Starting only after every addTask and dependency call means the whole graph is described
        // before execution begins.
        taskFlow.start();
    }

    public void initAdSdk(Context context, final DataMap sdkConfigMap) {
        // Builds the signed request data for the install_info endpoint and passes it, together
        // with the raw config map, to the ad manager.
        LogHelper.d(TAG, "initAdSdk" + " context=" + context + " sdkConfigMap=" + sdkConfigMap);

        String passportUrl = GlobalUrlConstants.getPassportUrl();
        String url = passportUrl + "install_info";
        String timestamp = ActivityUtils.getTimeStamp();
        String key = sdkConfigMap.getStringData("SECRETKEY");
        String gameId = sdkConfigMap.getStringData("PRODUCTID");
        String gamecode = sdkConfigMap.getStringData("GAMECODE");
        // The four parts are joined in a fixed order before signing. For example, gameId "12",
        // gamecode "ab", timestamp "1000" and key "k" give "12abab1000k" only if the order is
        // kept. Swapping any two parts changes the signature. A missing entry returned as null
        // becomes the text "null" through Java string concatenation.
        String realKey = gameId + gamecode + timestamp + key;

        String sign = SignUtils.sign(realKey);

        // The secret key goes only into the signed string. The bundle carries gameId, timestamp,
        // gameCode, the resulting sign and the full url.
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("gameCode", gamecode);
        bundle.putString("sign", sign);
        bundle.putString("url", url);

        AdManager.getInstance().initAdSdk(context, sdkConfigMap, bundle);
    }

    public void sqSDKSetLocalLanguage(Activity activity, int languageIso) {
        // Records the numeric language code in GameInfoManager first, then turns it into a
        // Configuration. Only that configuration's locale language and country are applied through
        // LocaleUtils.
        LogHelper.d(TAG, "sqSDKSetLocalLanguage" + " activity=" + activity + " iso=" + languageIso);
        GameInfoManager.getInstance().setLanguageIso(languageIso);

        Configuration configuration = LocaleConfigUtils
                .createConfiguration(activity.getApplicationContext(), languageIso);

        LocaleUtils.applyLocale(configuration.locale.getLanguage(),
                configuration.locale.getCountry());
    }

    /**
     * 自动登录，同意隐私协议后执行
     *
     * @param activity 当前activity
     * @param callback 自动登录回调
     */
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKAutoLogin" + " activity=" + activity + " callback=" + callback);

        // A second call inside the fast-click window is dropped after a warning log. The callback
        // is never invoked for the dropped call.
        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKAutoLogin click too fast!");
            return;
        }

        // Auto login waits for the privacy dialog result. If the user refuses, nothing further
        // happens and the game's callback receives no result at all.
        PrivacyManager.getInstance().showPrivacyDialog(activity, new PrivacyCallback() {
            @Override
            public void onAcceptPrivacy() {
                LogHelper.i(TAG, "login showPrivacyDialog onAcceptPrivacy");
                autoLogin(activity, callback);
            }

            @Override
            public void onRefusePrivacy() {
                LogHelper.w(TAG, "login showPrivacyDialog onRefusePrivacy");
                // 什么都不做
            }
        });
    }

    private void autoLogin(final Activity activity, final SDKCallback callback) {
        // Stores the callback under LOGIN before starting. On failure, the login view opened by
        // handleAutoLoginFailed can still report through that slot.
        LogHelper.d(TAG, "autoLogin" + " activity=" + activity + " callback=" + callback);

        SDKCallbackInstance.getInstance().putCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);

        GlobalLoginManager.getInstance().autoLogin(activity, new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(int status, Map<String, String> data) {
                LogHelper.i(TAG, "sqSDKAutoLogin success-------->");
                LogHelper.i(TAG, status, data);

                //自动登录成功，显示话术
                GlobalLoginManager.getInstance().showWelcomeToast(activity);
                // The game is notified through the callback it passed in. The LOGIN slot is then
                // cleared, so a later login flow cannot deliver a second result to this callback.
                GlobalLoginManager.getInstance().callback2Game(data, callback);

                // 释放登录回调
                SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);

                // 是否需要补全
                String needComplete = data.get("NEED_COMPLETE");
                // The constant is on the left, so a missing NEED_COMPLETE entry (null from
                // Map.get) simply skips the completion dialog. Any value other than the exact
                // string "1" also skips it.
                if ("1".equals(needComplete)) {
                    GlobalBaseLoginManager.showUserInfoTipDialog(activity);
                }
            }

            @Override
            public void onFailure(int status, String error) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + status + " errorMsg=" + error);
                //自动登录失败，提示错误并调起登录界面
                handleAutoLoginFailed(activity, error, callback);
            }

            @Override
            public void onError(int status, String error) {
                LogHelper.w(TAG, "autologin error! statusCode = " + status + " errorMsg=" + error);
                //自动登录失败，提示错误并调起登录界面
                handleAutoLoginFailed(activity, error, callback);
            }
        });
    }

    /**
     * 自动登录失败，提示错误并调起登录界面
     *
     * @param activity
     * @param error
     * @param callback
     */
    private void handleAutoLoginFailed(Activity activity, String error, SDKCallback callback) {
        // Shows the server's error text as a toast, then falls back to the interactive login view
        // with the same callback. The game therefore still gets one final login result instead of
        // the failure.
        LogHelper
                .d(TAG, "handleAutoLoginFailed" + " activity=" + activity + " errorMsg=" + error
                        + " callback=" + callback);

        // 提示错误信息
        ToastUtil.toastByData(activity, error);

        // 调起登录界面
        sqSDKPresentLoginView(activity, callback);
    }

    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        // Only registers the callback under LOGIN and opens the view. presentLoginView receives no
        // callback, so the outcome reaches the game solely through the registry slot.
        LogHelper.d(TAG, "sqSDKPresentLoginView" + " activity=" + activity + " callback="
                + callback);
        SDKCallbackInstance.getInstance().putCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);

        GlobalLoginManager.getInstance().presentLoginView(activity);
    }

    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGuestLogin" + " activity=" + activity + " callback=" + callback);

        // Guest login goes through login(). Unlike switchAccount(), that path does not reset the
        // float view, function info or Firebase token on success.
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        // Facebook and Google sign-in go through switchAccount(). A successful switch therefore
        // also destroys the float view and clears function info and the synced Firebase token
        // before the game is called back.
        LogHelper.d(TAG, "sqSDKFacebookLogin" + " activity=" + activity + " callback=" + callback);
        switchAccount(activity, UserType.FACEBOOK_TYPE, callback);
    }

    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGoogleLogin" + " activity=" + activity + " callback=" + callback);
        switchAccount(activity, UserType.GOOGLE_TYPE, callback);
    }

    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKTwitterLogin" + " activity=" + activity + " callback=" + callback);

        login(activity, UserType.TWITTER_TYPE, callback);
    }

    public void sqSDKLineLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLineLogin" + " activity=" + activity + " callback=" + callback);

        // When the platform check fails, only an error is logged. The callback is not called, so
        // the game gets no result for an unsupported LINE login; the Naver method below behaves
        // the same way.
        if (LoginSupportChecker.isSupported(activity.getApplicationContext(), UserType.LINE_TYPE)) {
            login(activity, UserType.LINE_TYPE, callback);
        } else {
            LogHelper.e(TAG, "Line Login Unsupported!!!");
        }
    }

    public void sqSDKNaverLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKNaverLogin" + " activity=" + activity + " callback=" + callback);

        if (LoginSupportChecker.isSupported(activity.getApplicationContext(),
                UserType.NAVER_TYPE)) {
            login(activity, UserType.NAVER_TYPE, callback);
        } else {
            LogHelper.e(TAG, "Naver Login Unsupported!!!");
        }
    }

    /**
     * 用户登录
     *
     * @param userType 登录类型
     */
    private void login(final Activity activity, final UserType userType,
            final SDKCallback callback) {
        // Shared path for guest, Twitter, LINE and Naver sign-in. Success shows the welcome toast
        // and reports to the game. Both failure kinds go through errorCallback with the status and
        // message unchanged.
        LogHelper.d(TAG, "login" + " activity=" + activity + " userType=" + userType
                + " callback=" + callback);

        GlobalLoginManager.getInstance().doLoginAction(activity, userType, null,
                new Callback<Map<String, String>>() {
                    @Override
                    public void onSuccess(int status, Map<String, String> data) {
                        LogHelper.i(TAG, "login success! userType = " + userType.name());
                        LogHelper.i(TAG, status, data);
                        GlobalLoginManager.getInstance().showWelcomeToast(activity);
                        GlobalLoginManager.getInstance().callback2Game(data, callback);

                        // When the login was started from the SDK's own login screen, that screen
                        // is finished after the game has been notified.
                        if (activity != null && activity instanceof SDKLoginActivity) {
                            activity.finish();
                        }
                        // 是否需要补全
                        String needComplete = data.get("NEED_COMPLETE");
                        // Same completion check as in auto login: only the exact value "1" opens
                        // the user-info dialog.
                        if ("1".equals(needComplete)) {
                            GlobalBaseLoginManager.showUserInfoTipDialog(activity);
                        }
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        LogHelper.w(TAG,
                                "login failed! userType = " + userType.name() + "statusCode = "
                                        + status + " errorMsg=" + message);
                        errorCallback(status, message, callback);
                    }

                    @Override
                    public void onError(int status, String message) {
                        LogHelper.e(TAG, "login error! userType = " + userType.name()
                                + " errorMsg=" + message);
                        errorCallback(status, message, callback);
                    }
                });
    }

    /**
     * 第三方账号切换
     *
     * @param type 切换类型
     */
    private void switchAccount(final Activity activity, final UserType type,
            final SDKCallback callback) {
        // Passes the target platform as the USERTYPE string in a DataBundle, taken from the enum's
        // toString().
        LogHelper.d(TAG, "switchAccount" + " activity=" + activity + " type=" + type
                + " callback=" + callback);

        DataBundle params = new DataBundle();
        params.putStringData("USERTYPE", type.toString());

        GlobalLoginManager.getInstance().switchPlatAccount(activity, params,
                new Callback<Map<String, String>>() {
                    @Override
                    public void onSuccess(int status, Map<String, String> data) {

                        GlobalLoginManager.getInstance().showWelcomeToast(activity);

                        // After a successful switch, the float view of the previous account is
                        // destroyed and cached function info is set to null. The Firebase token is
                        // synced with an empty value before the new account's data goes to the
                        // game.
                        FloatViewManager.getInstance().destroy();
                        LoginConfigManager.getInstance()
                                .updateFunctionInfo(activity.getApplicationContext(),
                                        null);
                        FirebaseManager.getInstance()
                                .syncToken(activity.getApplicationContext(), "");
                        GlobalLoginManager.getInstance().callback2Game(data, callback);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        LogHelper.w(TAG, "login error! type = " + type.name() + "statusCode = "
                                + status + " errorMsg=" + message);
                        // Failures are reported through callback.onResult directly, not
                        // errorCallback. The map holds "msg" only when the message is non-empty,
                        // so an empty or null message yields an empty map with just the status.
                        Map<String, String> jsonData = new HashMap<String, String>();
                        if (StringUtils.isNotEmpty(message)) {
                            jsonData.put("msg", message);
                        }

                        callback.onResult(status, jsonData);
                    }

                    @Override
                    public void onError(int status, String message) {
                        LogHelper.w(TAG, "login error! type = " + type.name() + "statusCode = "
                                + status + " errorMsg=" + message);
                        Map<String, String> jsonData = new HashMap<String, String>();
                        if (StringUtils.isNotEmpty(message)) {
                            jsonData.put("msg", message);
                        }
                        callback.onResult(status, jsonData);
                    }
                });
    }

    public void sqSDKBindPlatform(final Activity activity, final UserType userType,
            final SDKCallback callback) {
        // Binds an extra platform to the signed-in account. Success returns the merged map from
        // createBindInfo; failure and error both go through errorCallback.
        LogHelper.d(TAG, "sqSDKBindPlatform" + " activity=" + activity + " userType=" + userType
                + " callback=" + callback);
        GlobalBindManager.getInstance()
                .bind(activity, userType, new Callback<Map<String, String>>() {

                    @Override
                    public void onSuccess(int status, Map<String, String> data) {
                        LogHelper.i(TAG, "bind success! userType = " + userType.name());
                        LogHelper.i(TAG, status, data);
                        callback.onResult(status, createBindInfo(userType, data));
                    }

                    @Override
                    public void onError(int status, String message) {
                        LogHelper.e(TAG, "bind error! userType = " + userType + " errorMsg="
                                + message);
                        errorCallback(status, message, callback);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        LogHelper.w(TAG, "bind fail! userType = " + userType + "statusCode = "
                                + status + " errorMsg=" + message);
                        errorCallback(status, message, callback);
                    }
                });
    }

    public void sqSDKUnbindPlatform(Activity activity, final UserType userType,
            final SDKCallback callback) {
        // Mirrors sqSDKBindPlatform for unbinding. The success payload is built by the same
        // createBindInfo, so the game receives the refreshed bind flags in the same shape.
        LogHelper.d(TAG, "sqSDKUnbindPlatform" + " activity=" + activity + " userType=" + userType
                + " callback=" + callback);
        GlobalBindManager.getInstance()
                .unbind(activity, userType, new Callback<Map<String, String>>() {

                    @Override
                    public void onSuccess(int status, Map<String, String> data) {
                        LogHelper.i(TAG, "unbind success! userType = " + userType.name());
                        LogHelper.i(TAG, status, data);
                        callback.onResult(status, createBindInfo(userType, data));
                    }

                    @Override
                    public void onError(int status, String message) {
                        LogHelper.e(TAG, "unbind error! userType = " + userType + " errorMsg="
                                + message);
                        errorCallback(status, message, callback);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        LogHelper.w(TAG, "unbind fail! userType = " + userType + "statusCode = "
                                + status + " errorMsg=" + message);
                        errorCallback(status, message, callback);
                    }
                });
    }

    private Map<String, String> createBindInfo(UserType userType, Map<String, String> serverParams) {
        // Merges server reply fields with identity values held locally: user id, device info, game
        // code, publish channel, unique id and the ad id. The result is one flat map for the game.
        LogHelper.d(TAG, "createBindInfo" + " userType=" + userType + " serverParams="
                + serverParams);
        Map<String, String> jsonData = new HashMap<String, String>();
        jsonData.put("userType", userType.toString());
        jsonData.put("msg", serverParams.get("msg"));
        jsonData.put("userId", GameInfoManager.getInstance().getUserId());
        jsonData.put("device", ConfigManager.getInstance().getDeviceInfo());
        jsonData.put("gameCode", ConfigManager.getInstance().getGameConfig()
                .getStringData("GAMECODE"));
        jsonData.put("channelId", ConfigManager.getInstance().getPublishConfig()
                .getStringData("RiverSDK.PublishPlatform"));
        // Only SID and PID fall back to "" when absent. For example, serverParams {msg:"ok",
        // SID:"s1"} gives SID "s1" and pid "". The bind flags and names below stay null when their
        // keys are missing, which HashMap accepts as values.
        jsonData.put("SID", serverParams.containsKey("SID") ? serverParams.get("SID") : "");
        jsonData.put("pid", serverParams.containsKey("PID") ? serverParams.get("PID") : "");
        jsonData.put("uniqueId", ConfigManager.getInstance().getUniqueId());
        jsonData.put("afid", AdManager.getInstance().getAfid());

        //GOOGLEPLAY绑定信息
        jsonData.put("is_gp_bind", serverParams.get("IS_BIND_GP"));
        //FB绑定信息
        jsonData.put("is_fb_bind", serverParams.get("IS_BIND_FB"));
        //TW绑定信息
        jsonData.put("is_tw_bind", serverParams.get("IS_BIND_TW"));
        jsonData.put("gp_name", serverParams.get("GP_NAME"));
        jsonData.put("fb_name", serverParams.get("FB_NAME"));
        jsonData.put("tw_name", serverParams.get("TW_NAME"));
        return jsonData;
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(final SDKCallback callback) {
        LogHelper.d(TAG,
                "sqSDKSetSwitchAccountCallback" + " callback=" + callback);
        // The base class is told about the callback even when it is null. Only a non-null callback
        // is stored under SWITCH here, so a null argument leaves the registry slot untouched.
        super.sqSDKSetSwitchAccountCallback(callback);

        if (callback == null) {
            LogHelper.e(TAG, "sqSDKSetSwitchAccountCallback the callback is null!");
            return;
        }

        SDKCallbackInstance.getInstance().putCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, callback);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        LogHelper.d(TAG,
                "sqSDKSetAccountBindCallback" + " callback=" + callback);
        // Same rule as the switch-account setter: the base call always happens, but the
        // ACCOUNT_BINDINFO slot is written only for a non-null callback.
        super.sqSDKSetAccountBindCallback(callback);

        if (callback == null) {
            LogHelper.e(TAG, "sqSDKSetAccountBindCallback the callback is null!");
            return;
        }

        SDKCallbackInstance.getInstance()
                .putCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO, callback);
    }

    public void sqSDKSetAdChannelDataCallback(final Activity activity,
            final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback" + " activity=" + activity + " callback="
                + callback);

        // The ad manager's success code and data map are forwarded unchanged. Both failure kinds
        // become errorCallback results.
        AdManager.getInstance().requestAdChannelData(new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                callback.onResult(code, data);
            }

            @Override
            public void onFailure(int code, String message) {
                errorCallback(code, message, callback);
            }

            @Override
            public void onError(int code, String message) {
                errorCallback(code, message, callback);
            }
        });
    }

    /**
     * 上报服务器
     *
     * @param serverCode 服务器信息
     */
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId,
            String roleName) {
        // Runs synchronously on the caller's thread. Role level, VIP level and diamonds are sent
        // as empty strings.
        LogHelper.d(TAG, "sqSDKReportServerCode" + " activity=" + activity + " serverCode="
                + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        handleReportServerApi(activity, serverCode, roleId, roleName, "", "", "");
    }

    public void sqSDKReportServerCode(final Activity activity, Bundle params) {
        LogHelper.d(TAG, "sqSDKReportServerCode" + " activity=" + activity + " paramsBundle="
                + params);
        LogHelper.i(TAG, "sqSDKReportServerCode activity=" + activity);
        // A null bundle is logged and the method returns. No report is made, and this method has
        // no callback to notify.
        if (params == null) {
            LogHelper.i(TAG, "sqSDKReportServerCode paramsBundle=NULL");
        } else {
            LogHelper.i(TAG, "sqSDKReportServerCode paramsBundle=" + params.toString());
        }
        if (params == null) {
            LogHelper.e("msg", "params is null!!!");
            return;
        }

        // 服务器区服编号
        final String serverCode = params.getString("serverCode", "");
        // 角色id
        final String roleId = params.getString("roleId", "");
        // 角色名称
        final String roleName = params.getString("roleName", "");
        // 角色等级
        final String roleLevel = params.getString("roleLevel", "");
        // vip等级
        final String vipLevel = params.getString("vipLevel", "");
        // 钻石数
        final String diamonds = params.getString("diamonds", "");

        // The same handling as the four-argument overload, but moved onto the TaskExecutor. The
        // extracted values are final so the Runnable can capture them.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleReportServerApi(activity, serverCode, roleId, roleName, roleLevel, vipLevel,
                        diamonds);
            }
        });
    }

    private void handleReportServerApi(Activity activity, String serverCode, String roleId,
            String roleName, String roleLevel, String vipLevel, String diamonds) {
        // Runs the post-role-selection setup in a fixed order. It saves account info, reports the
        // role to the server (asynchronously), feeds the float view, checks resupply, initializes
        // push and Firebase token sync, updates purchase role info, and loads the review
        // configuration.
        LogHelper
                .d(TAG, "handleReportServerApi" + " activity=" + activity + " serverCode="
                        + serverCode + " roleId=" + roleId + " roleName=" + roleName
                        + " roleLevel=" + roleLevel + " vipLevel=" + vipLevel + " diamonds="
                        + diamonds);

        // 设置账号信息
        RoleData roleData = new RoleData(serverCode, roleId, roleName, roleLevel, vipLevel,
                diamonds);
        // Role level is saved with the account info, but VIP level and diamonds are carried only
        // in RoleData.
        LoginConfigManager.getInstance()
                .updateAccountInfo(activity, serverCode, roleId, roleName, roleLevel);
        // 上报服务器角色信息
        reportServerCodeAndRoleInfo(activity, roleData);

        // sqSDKReportServerCode接口调用后，显示悬浮球，请求悬浮球配置，检测补单
        FloatViewManager.getInstance().setRoleData(roleData);
        FloatViewManager.getInstance().show(activity);
        FloatViewManager.getInstance().requestFunctionInfo(activity);
        ResupplyManager.getInstance().checkResupply(activity);

        // 处理推送初始化事宜
        NotificationManager.getInstance().initPush(activity);
        NotificationManager.getInstance().initNotification(activity);
        NotificationManager.getInstance().syncFirebaseToken(activity);

        PurchaseManager.updateRoleInfo(activity, serverCode, roleId, roleName);

        // SDK review
        GameReviewManager.getInstance().getSDKReviewConfig(activity);
        // A fresh listener is set on every report and replaces any earlier one. It opens the
        // review URL in the SDK web view with the session appended.
        GameReviewManager.getInstance()
                .setReviewDialogListener(new GameReviewManager.ReviewDialogListener() {
                    @Override
                    public void openBrowserWithSession(Activity activity, String url) {
                        WebViewLauncher.open(activity, WebUrlUtils.appendSession(url));
                    }
                });
    }

    private void reportServerCodeAndRoleInfo(final Activity activity, final RoleData roleData) {
        // The report result is not passed to the game. Failures are only logged and tracked:
        // onFailure is recorded with code 10002 and onError with 10001, so the two kinds stay
        // apart in monitoring.
        LogHelper
                .d(TAG, "reportServerCodeAndRoleInfo" + " activity=" + activity + " roleData="
                        + roleData);
        NotifyApi.reportRoleInfo(activity, roleData, new Callback<JSONObject>() {

            @Override
            public void onSuccess(int status, JSONObject data) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");

            }

            @Override
            public void onFailure(int status, String message) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10002, message);
                LogHelper.e(TAG, "sqSDKReportServerCode onFailure statusCode = " + status
                        + "errorMsg = " + message);
            }

            @Override
            public void onError(int status, String message) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10001, message);
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + message);
            }
        });
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        // Requires a signed-in user; otherwise a login-required toast is shown and the callback is
        // not stored. The WEBVIEW slot is written before the account page opens.
        LogHelper.d(TAG, "sqSDKPresentUserCenterView" + " activity=" + activity + " callback="
                + callback);

        if (!GameInfoManager.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }

        SDKCallbackInstance.getInstance().putCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        WebViewLauncher.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView" + " activity=" + activity + " callback="
                + callback);

        // Same login gate as the user center, but the callback is not registered. The FAQ URL is
        // built and opened directly.
        if (!GameInfoManager.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }

        String url = WebViewLauncher.getWebUrl(activity, WebViewUtil.WebType.FAQ, null);
        WebViewLauncher.open(activity, url);
    }

    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        // No login check here. The locale-specific asset path is checked first, and a missing
        // asset only logs an error without calling back.
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView" + " activity=" + activity + " callback="
                + callback);

        String assetPath = LocaleUtils.getLocalFaqPath(activity.getApplicationContext());

        if (!FileUtils.assetExists(activity.getApplicationContext(), assetPath)) {
            LogHelper.e(TAG, "the game is not supported the local FAQ function!!!");
            return;
        }

        WebViewLauncher.openLocalUrl(activity, "file:///android_asset/" + assetPath);
    }

    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName,
            String roleLevel,
            String serverId, String productId, String cpOrderId, String remark,
            SDKCallback callback) {
        // Shortest purchase overload. It fills cpProductId with "" and purchaseType with 1, then
        // calls the full eleven-argument form.
        LogHelper.d(TAG, "sqSDKInAppPurchase" + " activity=" + activity + " roleId=" + roleId +
                " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId +
                " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark
                + " callback=" + callback);

        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId,
                cpOrderId, "", remark, 1, callback);
    }

    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName,
            String roleLevel, String serverId, String productId, String cpOrderId, String remark,
            int purchaseType, SDKCallback callback) {
        // Keeps the caller's purchaseType but still sends an empty cpProductId to the full form.
        LogHelper.d(TAG, "sqSDKInAppPurchase" + " activity=" + activity + " roleId=" + roleId +
                " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId +
                " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark
                + " purchaseType=" + purchaseType + " callback=" + callback);

        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId,
                cpOrderId, "", remark, purchaseType, callback);
    }

    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName,
            String roleLevel, String serverId, String productId, String cpOrderId,
            String cpProductId, String remark, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase" + " activity=" + activity + " roleId=" + roleId +
                " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId +
                " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId="
                + cpProductId + " remark=" + remark + " purchaseType=" + purchaseType
                + " callback=" + callback);

        // Both guards return without invoking the callback. A rapid repeat is dropped silently,
        // and a signed-out user sees only the login-required toast.
        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }
        if (!GameInfoManager.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }

        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverId,
                productId,
                cpOrderId, cpProductId, remark, purchaseType);

        handlePurchase(activity, purchaseInfo, callback);
    }

    /**
     * 公共的支付接口
     *
     * @param params Bundle 参数列表
     * @param callback 支付结果回调
     */
    public void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback callback) {
        // Bundle-based purchase entry. It applies the same fast-click and login guards, then turns
        // the bundle into a PurchaseInfo and joins the same handlePurchase path.
        LogHelper.d(TAG, "sqSDKInAppPurchase" + " activity=" + activity + " paramsBundle="
                + params + " callback=" + callback);
        LogHelper.i(TAG, "sqSDKInAppPurchase activity = " + activity + " callback = " + callback);
        if (params == null) {
            LogHelper.i(TAG, "sqSDKInAppPurchase paramsBundle=NULL");
        } else {
            LogHelper.i(TAG, "sqSDKInAppPurchase paramsBundle=" + params.toString());
        }

        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        if (!GameInfoManager.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }

        // Unlike the guards above, a null bundle is reported to the game with status 0 and a fixed
        // "msg" text.
        if (params == null) {
            Map<String, String> jsonData = new HashMap<String, String>(4);
            jsonData.put("msg", "params is null!!!");
            callback.onResult(0, jsonData);
            return;
        }

        PurchaseInfo purchaseInfo = convertPurchaseInfo(params);
        handlePurchase(activity, purchaseInfo, callback);
    }

    private void handlePurchase(Activity activity, PurchaseInfo purchaseInfo,
            SDKCallback sdkCallback) {
        // Reads the purchase error-dialog theme colour from resources. The registry's PURCHASE
        // slot holds the game callback wrapped with the activity and that colour, while
        // startPurchase receives the unwrapped callback.
        LogHelper.d(TAG, "handlePurchase" + " activity=" + activity + " purchaseInfo="
                + purchaseInfo + " callback=" + sdkCallback);

        // 设置回调
        int errorDialogColor = activity.getResources().getColor(ResourceUtils.getColorId(activity,
                "g1_sdk_purchase_error_dialog_theme_color"));
        SDKCallbackInstance.getInstance()
                .putCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE,
                        PurchaseCallbackWrapper.wrap(activity, errorDialogColor, sdkCallback));

        PurchaseManager.startPurchase(activity, purchaseInfo, sdkCallback);
    }

    public void sqSDKLogout(final Context context, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLogout" + " context=" + context + " callback=" + callback);

        // Logout when nobody is signed in is answered as an error with status 0 and the localized
        // login-required text.
        if (!GameInfoManager.getInstance().isLoggedIn()) {
            String message = ResourceUtils.getString(context, "g1_toast_login_info");
            errorCallback(0, message, callback);
            return;
        }

        // The current user type is read once and captured, so the same platform is used for logout
        // and in the success log.
        final UserType userType = GameInfoManager.getInstance().getUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + userType);

        GlobalLoginManager.getInstance().logout(context, userType,
                new Callback<Map<String, String>>() {

                    @Override
                    public void onSuccess(int status, Map<String, String> data) {
                        LogHelper.i(TAG, "sqSDKLogout success!! userType = " + userType);
                        LogHelper.i(TAG, status, data);
                        // 清理数据
                        // 登出时销毁悬浮球
                        FloatViewManager.getInstance().destroy();
                        // 清空悬浮球功能信息配置、缓存的登录信息
                        LoginConfigManager.getInstance().updateFunctionInfo(context,
                                null);
                        // Clears the cached login info and syncs an empty Firebase token, in
                        // addition to the float view and function-info cleanup. Only then is the
                        // game given the logout result.
                        LoginConfigManager.getInstance().updateLoginInfo(context, "");
                        FirebaseManager.getInstance().syncToken(context, "");

                        callback.onResult(status, data);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        errorCallback(status, message, callback);
                    }

                    @Override
                    public void onError(int status, String message) {
                        errorCallback(status, message, callback);
                    }
                });
    }

    /**
     * Facebook分享，结果经 {@link ShareCallback#onFinished(int, String)} 回调
     */
    public void sqSDKFacebookShare(Activity activity, String shareId, String serverCode,
            String roleId, String roleName,
            String shareImagePath, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFacebookShare" + " activity=" + activity + " id=" + shareId +
                " serverId=" + serverCode + " roleId=" + roleId + " roleName=" + roleName +
                " path=" + shareImagePath + " callback=" + callback);
        // Builds the host and key bundle and re-initializes the Facebook share manager on every
        // share call, before the share itself.
        Bundle fbBundle = new Bundle();
        fbBundle.putString("FBSOCIAL_APP_HOST", GlobalUrlConstants.getFbAppsUrl());
        fbBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");
        FacebookShareManager.getInstance().init(fbBundle);

        ShareAwardInfo info = new ShareAwardInfo(serverCode, roleId, roleName, shareId);
        FacebookShareManager.getInstance().share(activity, info, shareImagePath,
                new ShareCallback() {
                    @Override
                    public void onFinished(int statusCode, String errorMsg) {
                        LogHelper.i(TAG, "sqSDKFacebookShare onFinished statusCode=" + statusCode
                                + " msg=" + errorMsg);
                        // The finishing message is put under "msg" as-is, so a null message gives
                        // a "msg" key with a null value.
                        Map<String, String> jsonData = new HashMap<String, String>();
                        jsonData.put("msg", errorMsg);
                        callback.onResult(statusCode, jsonData);
                    }
                });
    }

    /**
     * 用作kakaotalk分享
     */
    public void sqSDKKakaoShare(Activity activity, String shareId, String serverCode,
            String roleId, String roleName,
            String shareImagePath, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKKakaoShare" + " activity=" + activity + " id=" + shareId +
                " serverId=" + serverCode + " roleId=" + roleId + " roleName=" + roleName +
                " path=" + shareImagePath + " callback=" + callback);
        // Same pattern as Facebook sharing, but the social share manager is initialized with a
        // bundle keyed SOCIAL_APP_HOST instead of FBSOCIAL_APP_HOST.
        Bundle socialBundle = new Bundle();
        socialBundle.putString("SOCIAL_APP_HOST", GlobalUrlConstants.getFbAppsUrl());
        socialBundle.putString("SECRETKEY", "YOUR_SECRET_KEY");

        ShareAwardInfo info = new ShareAwardInfo(serverCode, roleId, roleName, shareId);
        SocialShareManager.getInstance().init(socialBundle);
        SocialShareManager.getInstance()
                .share(activity, info, shareImagePath, new ShareCallback() {

                    @Override
                    public void onFinished(int statusCode, String errorMsg) {
                        LogHelper.i(TAG, "sqSDKKakaoShare onFinished statusCode=" + statusCode
                                + " msg=" + errorMsg);

                        Map<String, String> jsonData = new HashMap<String, String>();
                        jsonData.put("msg", errorMsg);
                        callback.onResult(statusCode, jsonData);
                    }
                });
    }

    /**
     * @param shareImagePath 分享图片地址，为本地地址
     * @param serverCode 服务器信息
     * @param roleId 角色ID
     * @param roleName 角色名称
     * @param callback 回调函数
     */
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType,
            final String shareId, final String shareImagePath, final String serverCode,
            final String roleId, final String roleName, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP" + " activity=" + activity + " socialType="
                + socialType + " awardId=" + shareId + " imagePath=" + shareImagePath
                + " serverId=" + serverCode + " roleId=" + roleId
                + " roleName=" + roleName + " callback=" + callback);

        // Runs on the TaskExecutor. Each call creates a new ShareAwardAction and stores it in
        // shareAction, replacing any earlier one, before sharing the image with the award info.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ShareAwardInfo info = new ShareAwardInfo(serverCode, roleId, roleName, shareId);
                shareAction = new ShareAwardAction(activity, socialType, callback);
                shareAction.shareImageWithAward(info, shareImagePath);
            }
        });
    }

    /**
     * 打开链接
     *
     * @param activity 当前activity
     * @param url 链接
     * @param callback 结果回调
     */
    public void sqSDKOpenLink(final Activity activity, final String url,
            final ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink" + " activity=" + activity + " url=" + url + " callback="
                + callback);

        // The callback registration and URL handling both happen on the executor. The URL is
        // normalized first and the session is appended to the normalized form.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SDKCallbackInstance.getInstance()
                        .putCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
                WebViewLauncher.openLocalUrl(activity,
                        WebUrlUtils.appendSession(WebUrlUtils.normalizeUrl(url)));
            }
        });
    }

    public void sqSDKOpenGameHelper(Activity activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper" + " activity=" + activity);

        // Needs both a signed-in user and a non-empty role id from GameInfoManager; each missing
        // condition shows its own toast and stops.
        if (!GameInfoManager.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }

        if (TextUtils.isEmpty(GameInfoManager.getInstance().getRoleId())) {
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info");
            return;
        }

        Intent intent = new Intent(activity, GameHelperActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 配合{@link #sqSDKInit(Activity, SDKCallback)}使用，处理启动Intent中的推送参数并初始化广告插件。
     *
     * @param activity Activity
     */
    public void onCreate(final Activity activity) {
        LogHelper.d(TAG, "onCreate" + " activity=" + activity);
        // Context, application and the launch intent are captured before scheduling, so the task
        // reads the intent the activity was started with.
        final Context context = activity.getApplicationContext();
        final Application application = activity.getApplication();
        final Intent intent = activity.getIntent();

        TaskFlowManager.getInstance().newTaskFlow().addTask(new Task("GlobalSDKOnCreate") {
            @Override
            public void execute() {
                // Push parameters in the launch intent are handled before the ad plugin is given
                // an activity.
                LogHelper.i(TAG, "the app keyhash: " + KeyHashUtils.getKeyHash(context));
                // 处理推送初始化事宜
                NotificationManager.getInstance().handlePushIntent(context, intent);
                OnCreateHelper.handleOnCreate(context, intent);

                Activity needActivity = RiverSDKApplicationProxy.getCurrentActivity();
                // Polls up to three times, 500 ms apart, for a valid current activity: at most 1.5
                // s of waiting. An interrupted sleep still uses up one attempt. The last value
                // fetched is handed to AdManager whatever its state.
                int count = 3;
                // 有效性检查
                while (!ActivityUtils.isActivityValid(needActivity) && count > 0) {
                    try {
                        Thread.sleep(500);
                        needActivity = RiverSDKApplicationProxy.getCurrentActivity();
                        count--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        count--;
                    }
                }

                AdManager.getInstance().setActivity(needActivity);
                AdManager.getInstance().setApplication(application);

                // When remote config arrives, two values are stored: the one under the key
                // RemoteConfigHelper derives from the context, and the predictionEvents value.
                RemoteConfigManager.getInstance()
                        .fetch(activity, new RemoteConfigManager.RemoteConfigListener() {
                            @Override
                            public void onComplete(FirebaseRemoteConfig config) {

                                // 获取firebase 远程配置预测范围
                                String remoteValue = config.getString(RemoteConfigHelper.getKey(context));
                                String prediction = config.getString("predictionEvents");
                                RemoteConfigHelper.getInstance().savePredictionEvents(context, prediction);
                                RemoteConfigHelper.getInstance().saveRemoteValue(context, remoteValue);
                            }
                        });
            }
        }).setName("ADPluginInitTask").schedule();
    }

    /**
     * 配合{@link #sqSDKInit(Activity, SDKCallback)}使用，应游戏的生命周期声明.
     *
     * @param activity Activity
     */
    public void onResume(final Activity activity) {
        LogHelper.d(TAG, "onResume" + " activity=" + activity);

        final Context context = activity.getApplicationContext();
        FloatViewManager.getInstance().onResume(activity);

        TaskFlowManager.getInstance().newTaskFlow().addTask(new Task("GlobalSDKOnResume") {
            @Override
            public void execute() {
                AdManager.getInstance().onResume(context);
                // 加载配置文件
                ConfigManager.getInstance()
                        .loadConfig(context, "com.lanrato.riversdk.core.config.SDKConfig");
                // 初始化游戏信息
                GameInfoManager.getInstance().init(context);
                // 初始化用户信息
                UserInfoCache.getInstance().initIfNeeded(context);
                ConfigManager.getInstance().setLocale(LocaleUtils.getCurrentLocale());
            }
        }).setName("ADPluginInitTask").schedule();
    }

    @Deprecated
    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String eventValue) {
        // Kept only for compatibility: logs the call and delegates to the base implementation
        // without adding anything.
        LogHelper.d(TAG, "sqSDKReportGoogleEvent" + " context=" + context + " label=" + eventName
                + " value=" + eventValue);

        super.sqSDKReportGoogleEvent(context, eventName, eventValue);
    }

    public void sqSDKTrackGameEvent(final String eventName, final String eventKey,
            final String eventValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent" + " eventName=" + eventName + " eventKey="
                + eventKey + " eventValue=" + eventValue);

        LogHelper.i(TAG, "sqSDKTrackGameEvent" + " eventName=" + eventName + ",eventKey=" + eventKey
                + ",eventValue=" + eventValue);

        // The event is tracked at once on the caller's thread. The review-dialog check runs on the
        // executor against whichever activity is current when it runs.
        RiverDataMonitor.getInstance().trackGameEvent(eventName, eventKey, eventValue);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                GameReviewManager.getInstance()
                        .checkShowReviewDialog(activity, eventKey, eventValue);
            }
        });

    }

    /**
     * 配合{@link #sqSDKInit(Activity, SDKCallback)}使用，应游戏的生命周期声明.
     *
     * @param activity Activity
     */
    @Override
    public void onPause(final Activity activity) {
        // The base class pauses first, then the float view.
        LogHelper.d(TAG, "onPause" + " activity=" + activity);

        super.onPause(activity);
        FloatViewManager.getInstance().onPause(activity);
    }

    /**
     * 配合{@link #sqSDKInit(Activity, SDKCallback)}使用，应游戏的生命周期声明.
     *
     * @param activity Activity
     */
    @Override
    public void onStop(final Activity activity) {
        // Adds nothing beyond logging to the base onStop.
        LogHelper.d(TAG, "onStop" + " activity=" + activity);

        super.onStop(activity);
    }

    /**
     * 配合{@link #sqSDKInit(Activity, SDKCallback)}使用，处理推送点击后传入的Intent。
     *
     * @param activity Activity
     */
    @Override
    public void onNewIntent(final Activity activity, Intent intent) {
        // Handles push parameters for intents delivered to an already running activity, the
        // counterpart of the launch-intent handling in onCreate.
        LogHelper.d(TAG, "onNewIntent" + " activity=" + activity + " intent=" + intent);

        super.onNewIntent(activity, intent);
        // App通知栏消息打开App时的透传参数处理
        NotificationManager.getInstance().handlePushIntent(activity, intent);
    }

    /**
     * 配合{@linkplain #sqSDKInit(Activity, SDKCallback)}使用，应游戏的生命周期声明.
     */
    @Override
    public void onDestroy(final Activity activity) {
        // Tear-down order: base class, float view, cached user info, social share resources (using
        // the application context), and finally the login manager.
        LogHelper.d(TAG, "onDestroy" + " activity=" + activity);

        super.onDestroy(activity);
        FloatViewManager.getInstance().destroy();
        UserInfoCache.getInstance().clear();

        // social share 释放
        SocialShareManager.getInstance().release(activity.getApplicationContext());

        // login manager 销毁
        GlobalLoginManager.getInstance().dispose(activity);
    }

    /**
     * 配合{@linkplain #sqSDKInit(Activity, SDKCallback)}使用，应游戏的生命周期声明.
     *
     * @param activity Activity
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     * allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its
     * setResult().
     * @param data An Intent, which can return result data to the caller (various data can be
     * attached to Intent "extras").
     */
    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode,
            Intent data) {
        // Every result is passed to the base class, the social share manager and the login manager
        // in turn. None of these calls is filtered by requestCode here.
        LogHelper
                .d(TAG, "onActivityResult" + " activity=" + activity + " requestCode="
                        + requestCode + " resultCode=" + resultCode + " data=" + data);

        super.onActivityResult(activity, requestCode, resultCode, data);
        // social share
        SocialShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        // handle login result
        GlobalLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

}
