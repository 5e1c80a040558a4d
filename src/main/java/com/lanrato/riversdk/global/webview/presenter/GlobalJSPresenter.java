/*
 * Carries out actions that a web page requests as JSON strings. It binds, switches or logs out
 * accounts, opens a browser or recharge page, and copies text. For account actions it parses the
 * page's reply method name and platform type, then delegates to GlobalBindManager or
 * GlobalLoginManager. When they report back it builds one JSON reply with buildPlatBindInfo,
 * holding the result code, message, platform bind list and current user, and passes it to the
 * JSCallback. Successful switches and binds also notify the game through callbacks registered in
 * SDKCallbackInstance, and switch and logout reset shared state (float view, function info,
 * Firebase user id). Unparsable JSON is logged and the method returns without answering the page.
 */
package com.lanrato.riversdk.global.webview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.GameCallback;
import com.lanrato.riversdk.global.firebase.FirebaseManager;
import com.lanrato.riversdk.core.login.manager.BaseLoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.presenter.BasePresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.global.login.bind.GlobalBindManager;
import com.lanrato.riversdk.global.login.bind.GlobalLoginManager;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.BindInfo;
import com.lanrato.riversdk.global.model.PlatBindInfo;
import com.lanrato.riversdk.global.model.UserInfo;
import com.lanrato.riversdk.global.model.UserInfoCache;
import com.lanrato.riversdk.global.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.global.utils.LoginSupportChecker;
import com.lanrato.riversdk.global.webview.model.JSParams;
import com.lanrato.riversdk.global.webview.utils.WebUrlUtils;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@RiverLogger
public class GlobalJSPresenter extends BasePresenter {
    public static final String TAG = "GlobalJSPresenter";

    /**
     * Keys read from the page's JSON. The values must match what the page sends: optString and
     * optInt return an empty string or the given default for a missing key, so a mismatch fails
     * quietly instead of throwing.
     */
    public static final String CALLBACK_KEY = "callback";
    public static final String TYPE_KEY = "type";
    public static final String CODE_KEY = "code";
    public static final String EXTEND_KEY = "extend";
    public static final String PW_KEY = "pw";
    public static final String URL_KEY = "url";
    public static final String WAY_KEY = "way";
    public static final String GOOGLE_PAY = "googlePay";
    public static final String THIRD_TYPE_KEY = "thridType";
    public static final String CONTENT_KEY = "content";
    public static final String LOGIN_DIR_KEY = "loginDir";
    public static final String APPEND_PARAMS_KEY = "appendParams";


    /**
     * 初始化页面信息
     * @param activity 上下文
     * @param params 方法调用参数
     * @param callback 回调
     */
    public void initPageInfo(final Activity activity, final String params, BasePresenter.JSCallback callback) {
        LogHelper.d(TAG, "initPageInfo" +
                " activity=" + activity +
                " jsonParams=" + params +
                " callback=" + callback);
        // If params is not a JSON object, the method logs and returns, and the page never gets a
        // reply.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "initPageInfo Exception = " + e);
            return;
        }

        // With no callback key the reply still goes out, but with an empty method name.
        String callbackMethod = jsonObject.optString(CALLBACK_KEY);
        Context context = activity.getApplicationContext();
        // 1 is the success value buildPlatBindInfo expects, so initialising always answers with
        // success plus the current bind and user data.
        int successCode = 1;
        String successMsg = ResourceUtils.getString(context, "g1_sdk_init_success");
        String jsParams = buildPlatBindInfo(context, successCode, successMsg);

        LogHelper.d(TAG, "initPageInfo callback js params = " + jsParams);
        callback.onFinished(callbackMethod, jsParams);
    }

    /**
     * 请求绑定第三方平台账户
     *
     * @param activity 上下文
     * @param params 方法调用参数
     * @param callback 回调
     */
    public void bindAccount(final Activity activity, final String params, BasePresenter.JSCallback callback) {
        LogHelper.d(TAG, "bindAccount" +
                " activity=" + activity +
                " jsonParams=" + params +
                " callback=" + callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "bindAccount Exception = " + e);
            return;
        }

        // For example {"callback":"onBind","type":"fb"} binds Facebook and replies to onBind; an
        // unknown or missing type becomes NULL_TYPE and is still passed to the bind manager.
        String callbackMethod = jsonObject.optString(CALLBACK_KEY);
        String type = jsonObject.optString(TYPE_KEY);

        requestBindAccount(activity, type, callbackMethod, callback);
    }


    private void requestBindAccount(final Activity activity, final String type, final String callbackMethod, final BasePresenter.JSCallback callback) {
        LogHelper.d(TAG, "requestBindAccount" +
                " activity=" + activity +
                " bindType=" + type +
                " callbackMethod=" + callbackMethod +
                " callback=" + callback);
        final UserType userType = toUserType(type);
        // The bind attempt is tracked before the bind starts, whatever its outcome.
        RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType));

        final Context appContext = activity.getApplicationContext();
        GlobalBindManager.getInstance().bind(activity, toUserType(type), new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                // The message comes from the result map and is null in the reply if the manager
                // put no "msg" entry.
                String msg = result.get("msg");
                // Success is always reported as 1 here, whatever code the manager passed in.
                String jsParams = buildPlatBindInfo(appContext, 1 , msg);

                LogHelper.e(TAG, "bindPlat jsParams = " + jsParams);
                // The page is answered first; the game is told about the new bind only afterwards.
                callback.onFinished(callbackMethod, jsParams);

                //回调SDK绑定状态
                callbackAccountBindInfo2Game(userType, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure and error both forward the manager's code as the reply's result field,
                // so the page cannot tell the two apart.
                String jsParams = buildPlatBindInfo(appContext, code , msg);
                callback.onFinished(callbackMethod, jsParams);
            }

            @Override
            public void onError(int code, String msg) {
                String jsParams = buildPlatBindInfo(appContext, code , msg);
                callback.onFinished(callbackMethod, jsParams);
            }
        });
    }


    /**
     * 切换到指定平台账号
     *
     * @param activity
     * @param params
     * @param callback
     */
    public void switchAccount(final Activity activity, final String params, BasePresenter.JSCallback callback) {
        LogHelper.d(TAG, "switchAccount" +
                " activity=" + activity +
                " callback=" + callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "switchAccount Exception = " + e);
            return;
        }
        String callbackMethod = jsonObject.optString(CALLBACK_KEY);
        String type = jsonObject.optString(TYPE_KEY);
        // extend carries the migration code and pw its password; for other types they are usually
        // absent and so empty strings.
        String extend = jsonObject.optString(EXTEND_KEY);
        String pw = jsonObject.optString(PW_KEY);

        requestSwitchAccount(activity, type, extend, pw,callbackMethod, callback);
    }


    private void requestSwitchAccount(final Activity activity, final String type, final String extend, final String pwd,
                                      final String callbackMethod, final BasePresenter.JSCallback callback) {
        // The password is masked in the log while the other arguments are printed.
        LogHelper.d(TAG, "requestSwitchAccount" +
                " activity=" + activity +
                " type=" + type +
                " extend=" + extend +
                " pwd=******" +
                " callbackMethod=" + callbackMethod +
                " callback=" + callback);
        final UserType userType = toUserType(type);
        String callLoginType = CallLoginType.get(userType);
        RiverDataMonitor.getInstance().trackCallLogin(callLoginType);
        // Default behaviour is 1. Facebook with an existing access token switches to
        // FB_BEHAVIOR_CURRENT_TOKEN, so for type "fb" with a stored token the manager receives
        // that constant instead.
        int loginBehavior = 1;
        if (UserType.FACEBOOK_TYPE == userType && AccessToken.getCurrentAccessToken() != null)
            loginBehavior = BaseLoginManager.FB_BEHAVIOR_CURRENT_TOKEN;

        DataBundle extraInfo = new DataBundle();
        // All four values travel to the login manager in one DataBundle under these fixed key
        // names; an unknown type is sent as the NULL_TYPE string.
        extraInfo.putStringData("USERTYPE", userType.toString());
        extraInfo.putIntData("FB_LOGINBEHAVIOR", loginBehavior);
        extraInfo.putStringData("MIGRATE_CODE", extend);
        extraInfo.putStringData("MIGRATE_CODE_PWD", pwd);  //迁移识别码的密码
        GlobalLoginManager.getInstance().switchPlatAccount(activity, extraInfo , new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                String msg = result.get("msg");
                // Here the activity itself is used as the context for the reply, unlike bind,
                // which uses the application context.
                String jsParams = buildPlatBindInfo(activity, 1, msg);
                callback.onFinished(callbackMethod, jsParams);


                //销毁浮标信息
                FloatViewManager.getInstance().destroy();
                LoginConfigManager.getInstance().setFunctionInfo(activity.getApplicationContext(), null);
                //reset firebase userId
                FirebaseManager.getInstance().setUserId(activity.getApplicationContext(), "");

                String switchMsg = ResourceUtils.getString(activity, "g1_sdk_switch_account_success");
                // Code 1 is passed so that switchAccountCallback2Game takes its success branch,
                // forwarding the login result and showing the welcome dialog.
                switchAccountCallback2Game(activity, userType, 1, switchMsg, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                String jsParams = buildPlatBindInfo(activity, code, msg);
                callback.onFinished(callbackMethod, jsParams);
            }

            @Override
            public void onError(int code, String msg) {
                String jsParams = buildPlatBindInfo(activity, code, msg);
                callback.onFinished(callbackMethod, jsParams);
            }
        });
    }

    /**
     * 切换回调游戏
     *
     * @param activity
     * @param userType
     * @param code
     * @param errorMsg
     * @param loginParams
     */
    public void switchAccountCallback2Game(final Activity activity, UserType userType, int code, String errorMsg,
                                           final Map<String, String> loginParams) {
        LogHelper.d(TAG, "switchAccountCallback2Game" +
                " activity=" + activity +
                " userType=" + userType +
                " code=" + code +
                " errorMsg=" + errorMsg +
                " loginParams=" + loginParams);
        // Only a game-registered SWITCH callback triggers anything; without one neither the game
        // callback nor the welcome dialog happens.
        GameCallback gameCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if (gameCallback != null) {
            RiverDataMonitor.getInstance().trackLoginCallback(CallLoginType.get(userType));
            // Code 1 forwards the login parameters to the game. Any other code sends result 0 with
            // just the message.
            if (code == 1) {
                GlobalLoginManager.getInstance().callback2Game(loginParams, gameCallback);

                showWelcomeDialog(activity);

            } else {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("msg", errorMsg);
                gameCallback.onResult(0, resultMap);
            }
        }
    }

    private void showWelcomeDialog(final Activity activity) {
        LogHelper.d(TAG, "showWelcomeDialog" +
                " activity=" + activity);
        //显示欢迎框
        if (activity != null) {
            // The activity's content view is hidden behind the welcome dialog, and the activity
            // finishes only when the dialog reports it has finished.
            activity.getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);
            GlobalLoginManager.getInstance().showWelcomeDialog(activity, new WelcomeDialog.OnFinishedListener() {
                @Override
                public void onFinished() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * 构造平台绑定信息
     *
     * @param context
     * @param result  1成功，否则失败
     * @param msg
     * @return
     */
    private String buildPlatBindInfo(Context context, int result, String msg) {
        LogHelper.d(TAG, "buildPlatBindInfo" +
                " context=" + context +
                " result=" + result +
                " msg=" + msg);
        // The list always has six entries in the order gp, fb, tw, gc, ln, nv. gp and gc carry
        // only empty strings, while fb and nv take a cached name and tw and ln take both a cached
        // bind flag and a cached name.
        List<PlatBindInfo> bindInfoList = new ArrayList<>();
        PlatBindInfo platBindInfo = new PlatBindInfo("gp", "", "");
        bindInfoList.add(platBindInfo);
        platBindInfo = new PlatBindInfo("fb", "", UserInfoCache.getInstance().getFbName());
        bindInfoList.add(platBindInfo);
        platBindInfo = new PlatBindInfo("tw", UserInfoCache.getInstance().getTwBindFlag(), UserInfoCache.getInstance().getTwName());
        bindInfoList.add(platBindInfo);
        platBindInfo = new PlatBindInfo("gc", "", "");
        bindInfoList.add(platBindInfo);
        platBindInfo = new PlatBindInfo("ln", UserInfoCache.getInstance().getLineBindFlag(), UserInfoCache.getInstance().getLineName());
        bindInfoList.add(platBindInfo);
        platBindInfo = new PlatBindInfo("nv", "", UserInfoCache.getInstance().getNaverName());
        bindInfoList.add(platBindInfo);

        // User fields are read from GameInfoManager at call time, so the reply shows whichever
        // account is current when the manager calls back.
        UserInfo userInfo = new UserInfo("", GameInfoManager.getInstance().getUserName(),
                "", GameInfoManager.getInstance().getLoginAccount(),
                GameInfoManager.getInstance().getUid(), GameInfoManager.getInstance().getNickName());
        BindInfo bindInfoBean = new BindInfo();
        bindInfoBean.setBind_info(bindInfoList);
        bindInfoBean.setUserInfo(userInfo);
        bindInfoBean.setBind_support(LoginSupportChecker.getBindSupport(context));
        bindInfoBean.setLoginPath(WebUrlUtils.getLoginPath());

        JSParams jsParams = new JSParams();
        jsParams.setData(bindInfoBean);
        jsParams.setMsg(msg);
        // The result is sent as a string, so 1 becomes "1" in the JSON.
        jsParams.setResult(String.valueOf(result));

        return JsonUtils.getInstance().toJson(jsParams);
    }

    /**
     * 将用户类型转换为SDK对应的枚举
     * @param type
     * @return
     */
    private UserType toUserType(String type) {
        LogHelper.d(TAG, "toUserType" +
                " type=" + type);
        // Anything not listed, including null and "gc", maps to NULL_TYPE. "mg" (migration code)
        // is recognised here but has no entry in the bind list.
        UserType userType = UserType.NULL_TYPE;
        if ("fb".equals(type)) {
            userType = UserType.FACEBOOK_TYPE;
        } else if ("tw".equals(type)) {
            userType = UserType.TWITTER_TYPE;
        } else if ("gp".equals(type)) {
            userType = UserType.GOOGLE_TYPE;
        } else if ("mg".equals(type)) { //迁移识别码
            userType = UserType.MIGRATE_CODE;
        } else if ("ln".equals(type)) {
            userType = UserType.LINE_TYPE;
        } else if ("nv".equals(type)) {
            userType = UserType.NAVER_TYPE;
        }

        return userType;
    }

    /**
     * 使用外部浏览器打开指定网页
     * @param activity 上下文
     * @param params 方法调用参数
     */
    public void openBrowser(Activity activity, String params) {
        LogHelper.d(TAG, "openBrowser" +
                " activity=" + activity +
                " jsonParams=" + params);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "openBrowser Exception = " + e);
            return;
        }

        // For {"url":u,"appendParams":1,"loginDir":1} the common parameters are added to u first,
        // and the login dir is then added to that longer URL; either flag missing or not 1 skips
        // its step.
        String url = jsonObject.optString(URL_KEY);
        //appendParams:1 表示需要给链接追加参数
        int appendAppIdParams = jsonObject.optInt(APPEND_PARAMS_KEY, 0);
        if (appendAppIdParams == 1)
            url = WebUrlUtils.appendCommonParams(url);

        int addLoginDir = jsonObject.optInt(LOGIN_DIR_KEY, 0);
        if (addLoginDir == 1)
            url = WebUrlUtils.appendLoginDir(url);

        // The final URL is opened in an external browser, not inside this WebView.
        WebViewLauncher.openBrowser(activity, url);
    }

    /**
     * 请求切换账号
     *
     * @param activity 上下文
     */
    public void logout(final Activity activity) {
        LogHelper.d(TAG, "logout" +
                " activity=" + activity);
        // The SWITCH callback is looked up before logging out and may be null, in which case
        // logout still happens but the game is not told.
        final GameCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        GlobalLoginManager.getInstance().logout(activity, GameInfoManager.getInstance().getUserType(), new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> info) {
                LogHelper.i(TAG, "changeAccount success!");
                //销毁浮标信息
                FloatViewManager.getInstance().destroy();
                LoginConfigManager.getInstance().setFunctionInfo(activity.getApplicationContext(), null);
                //reset firebase userId
                FirebaseManager.getInstance().setUserId(activity.getApplicationContext(), "");

                // The activity is finished before the game is called back. isLogout set to "1" is
                // added to the manager's result map so the game can tell a logout from an account
                // switch.
                activity.finish();
                if (callback != null) {
                    //切换账号成功，返回参数中添加isLogout标记
                    info.put("isLogout", "1");
                    callback.onResult(code, info);
                }
            }

            // Failure and error are only logged; neither the page nor the game hears about them.
            @Override
            public void onFailure(int code, String msg) {
                LogHelper.e(TAG, "changeAccount fail! msg=" + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "changeAccount error! msg=" + msg);
            }
        });
    }

    /**
     * 打开支付页
     *
     * @param activity 上下文
     * @param params 方法调用参数
     */
    public void openRecharge(Activity activity, String params, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openRecharge" +
                " activity=" + activity +
                " jsonParams=" + params +
                " purchaseInfo=" + purchaseInfo);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "openRecharge Exception = " + e);
            return;
        }

        String payWay = jsonObject.optString(WAY_KEY);
        //商店充值
        if (GOOGLE_PAY.equals(payWay)) {
            openStoreRecharge(activity, purchaseInfo);
        } else {
            openThirdRecharge(activity, purchaseInfo);
        }
    }

    private void openThirdRecharge(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openThirdRecharge" +
                " activity=" + activity +
                " purchaseInfo=" + purchaseInfo);
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part");

        Bundle args = new Bundle();
        // The purchase travels to the recharge web view as a Serializable under "purchase_info".
        args.putSerializable("purchase_info", purchaseInfo);
        WebViewLauncher.startWebView(activity, WebViewUtil.WebType.RECHARGE, args);
    }

    private void openStoreRecharge(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openStoreRecharge" +
                " activity=" + activity +
                " purchaseInfo=" + purchaseInfo);
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");

        // The channel source is set before the store purchase starts. The WEBVIEW callback is then
        // removed and this page finished, so the store flow replaces it.
        purchaseInfo.setChannelSource("thirdPage");
        PurchaseManager.startStorePurchase(activity, purchaseInfo);

        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (null != activity)
            activity.finish();
    }


    /**
     * 复制指定文本
     * @param activity 上下文
     * @param params 方法调用参数
     */
    public void copyText(Activity activity, String params) {
        LogHelper.d(TAG, "copyText" +
                " activity=" + activity +
                " jsonParams=" + params);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "copyText Exception = " + e);
            return;
        }

        String content = jsonObject.optString(CONTENT_KEY);
        // Empty or missing content copies nothing and shows no toast.
        if (StringUtils.isNotEmpty(content)) {
            ActivityUtils.copyToClipboard(activity.getApplicationContext(), content);
            ToastUtil.toastByResName(activity, "g1_sdk_copy_success");
        }
    }


    /**
     * 回调SDK网页上请求的绑定状态
     * @param userType
     * @param msg
     */
    private void callbackAccountBindInfo2Game(UserType userType, String msg) {
        LogHelper.d(TAG, "callbackAccountBindInfo2Game" +
                " userType=" + userType +
                " msg=" + msg);
        // Runs only when the game registered an ACCOUNT_BINDINFO callback.
        boolean isNeedCallback = SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO);
        if (isNeedCallback) {
            GameCallback gameCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO);
            HashMap<String, String> resultMap = new HashMap<String, String>(8);
            // USER_TYPE is the type of the currently logged-in account from GameInfoManager, not
            // the platform just bound. That bound platform is used only for the tracking call
            // below.
            resultMap.put("USER_TYPE", GameInfoManager.getInstance().getUserType().toString());
            resultMap.put("msg", msg);
            resultMap.put("UID", GameInfoManager.getInstance().getUid());
            resultMap.put("GAME_TOKEN", GameInfoManager.getInstance().getGameToken());
            resultMap.put("TIMESTAMP", GameInfoManager.getInstance().getTimestamp());

            String callLoginType = CallLoginType.get(userType);
            RiverDataMonitor.getInstance().trackBindCallback(callLoginType);
            GlobalLoginManager.getInstance().callback2Game(resultMap, gameCallback);
        }
    }

}
