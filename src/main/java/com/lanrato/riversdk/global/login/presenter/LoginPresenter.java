/*
 * Checks what the user typed for account login and registration and hands valid requests to the
 * GlobalLoginManager singleton with a matching UserType. A failed check shows a toast from a
 * string resource and returns early. Navigation requests go back to the GlobalLoginContentView
 * passed to the constructor. Terms and privacy pages open in a web view, with the URL taken either
 * from WebUrlUtils or from the cached strategy store. Login and registration results reach the
 * caller only through the Callback it passes in; this class keeps no state of its own beyond the
 * view.
 */
package com.lanrato.riversdk.global.login.presenter;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.global.util.LocaleUtils;
import com.lanrato.riversdk.global.login.bind.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.UserInfoCache;
import com.lanrato.riversdk.global.webview.utils.WebUrlUtils;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;
import com.lanrato.riversdk.core.view.ToastDialog;

import java.util.Map;

public class LoginPresenter {
    /**
     * May be null; each navigation method checks it first and does nothing in that case.
     */
    private GlobalLoginContentView view;

    public LoginPresenter(GlobalLoginContentView view) {
        this.view = view;
    }

    public void showRegister() {
        if(view != null){
            view.showRegisterView();
        }
    }

    public void showLogin() {
        if(view != null){
            view.showLoginView();
        }
    }

    public void goBack() {
        if(view != null){
            view.onBackPressed();
        }
    }

    /**
     * The username is checked before the password, so when both are empty only the account prompt
     * shows. For example, usrName "" and pwd "x" show g1_sdk_enter_account_text and send no
     * request.
     */
    public void loginWithAccount(final Activity activity, final String usrName, final String pwd, Callback<Map<String, String>> callback) {
        //账号或密码不能为空，否则登录不成功
        if (StringUtils.isEmpty(usrName)) {
            showToast(activity, "g1_sdk_enter_account_text");
            return;
        }

        if (StringUtils.isEmpty(pwd)) {
            showToast(activity, "g1_sdk_enter_pwd_text");
            return;
        }
        //传入用户名和密码，登录
        DataBundle dataBundle = new DataBundle();
        // The credentials travel in the bundle under these two keys; all the other login methods
        // pass null instead of a bundle.
        dataBundle.putStringData("LOGIN_USERNAME", usrName);
        dataBundle.putStringData("LOGIN_PWD", pwd);
        // 请求服务端登录
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.NORMAL_TYPE, dataBundle, callback);
    }


    /**
     * Anonymous and third-party logins take no user input here; they differ only in the UserType
     * given, and the callback is passed through unchanged.
     */
    public void loginAnonymous(Activity activity, Callback<Map<String, String>> callback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, callback);
    }

    public void loginFacebook(Activity activity, Callback<Map<String, String>> callback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.FACEBOOK_TYPE, null, callback);
    }


    public void loginLine(Activity activity, Callback<Map<String, String>> callback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.LINE_TYPE, null, callback);
    }

    public void loginNaver(Activity activity, Callback<Map<String, String>> callback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.NAVER_TYPE, null, callback);
    }

    public void loginGoogle(Activity activity, Callback<Map<String, String>> callback){
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.GOOGLE_TYPE, null, callback);
    }

    public void openUserAgreement(Activity activity) {
        String url;
        // The same locale switch picks the privacy URL below: local WebUrlUtils URLs, or the URLs
        // configured in the strategy store held by UserInfoCache.
        if(LocaleUtils.useLocalWebUrls()){
             url = WebUrlUtils.getUserAgreementUrl();
        }else {
            url = UserInfoCache.getInstance().getStrategyStore().getUrlConfig().getTermsUrl();
        }
        WebViewLauncher.openPolicyPage(activity, url);
    }

    public void openPrivacyPolicy(Activity activity) {
        String url;
        if(LocaleUtils.useLocalWebUrls()){
            url = WebUrlUtils.getPrivacyPolicyUrl();
        }else {
            url = UserInfoCache.getInstance().getStrategyStore().getUrlConfig().getPrivacyUrl();
        }
        WebViewLauncher.openPolicyPage(activity, url);
    }

    public void openHelpCenter(Activity activity){
        // The help page always comes from WebUrlUtils, with no locale switch.
        WebViewLauncher.openHelpPage(activity, WebUrlUtils.getHelpCenterUrl());
    }

    /**
     * 注册账号
     */
    public void registerAccount(final Activity activity, final String usrName, final String pwd, String confirmPwd, Callback<Map<String, String>>callback ){
        // The checks run in this order: username, then either password empty, then the two
        // passwords differing. For example, "abc" and "abd" pass the empty checks but show
        // g1_sdk_password_not_match and never reach register.
        if(StringUtils.isEmpty(usrName)){
            showToast(activity, "g1_sdk_enter_account_text");
            return;
        }
        if(StringUtils.isEmpty(pwd) || StringUtils.isEmpty(confirmPwd)){
            showToast(activity, "g1_sdk_enter_pwd_text");
            return;
        }
        // 检查两次输入的密码是否一致
        if(!StringUtils.isEqual(pwd, confirmPwd)){
            showToast(activity, "g1_sdk_password_not_match");
            return;
        }

        // 开始注册
        GlobalLoginManager.getInstance().register(activity, usrName, pwd, callback);
    }

    public void finishActivity(Activity activity){
        // The isFinishing check stops an activity that is already closing from being finished a
        // second time; a null activity is ignored.
        if(activity != null &&!activity.isFinishing()){
            activity.finish();
        }
    }

    public void showWelcomeDialog(final Activity activity){
        if(activity != null){
            // Hides the activity's content root while the welcome dialog is up. When the dialog
            // ends, only an SDKLoginActivity is finished; any other activity shows its content again.
            View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            rootView.setVisibility(View.GONE);

            // The listener keeps both the activity and rootView, so the hidden content can be
            // shown again once the dialog ends.
            GlobalLoginManager.getInstance().showWelcomeDialog(activity, new WelcomeDialog.OnFinishedListener() {
                @Override
                public void onFinished() {
                    if (activity instanceof SDKLoginActivity) {
                        finishActivity(activity);
                    } else {
                        rootView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * src is the name of a string resource, resolved through ResourceUtils. Any exception from the
     * lookup or the dialog is caught and printed, so no toast appears and the caller carries on.
     */
    public void showToast(Activity activity, String src){
        try {
            String message = ResourceUtils.getString(activity, src);

            new ToastDialog(activity, message).display();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showToast, but the text is shown as given, with no resource lookup.
     */
    public void showToastMessage(Activity activity, String message){
        try {
            new ToastDialog(activity, message).display();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
