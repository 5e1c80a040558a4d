/*
 * Facebook variant of the login button. A click goes to the presenter's loginFacebook with the
 * caller's callback, and the icon and label are looked up by resource name through ResourceUtils
 * using the mContext the base class set before calling these hooks.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.presenter.LoginPresenter;

import java.util.Map;

/**
 * Facebook 授权登陆
 */

public class FbAuthorizedLoginBtn extends BaseAuthorizedLoginButton {

    public FbAuthorizedLoginBtn(Context context, LoginPresenter loginPresenter, Callback<Map<String, String>> callback) {
        super(context, loginPresenter, callback);
    }

    @Override
    public void login(Activity activity, Callback<Map<String, String>> callback) {
        // With no presenter, the click does nothing and the callback is never called.
        if (mPresenter != null) {
            mPresenter.loginFacebook(activity, callback);
        }
    }

    @Override
    public UserType getLoginType() {
        return UserType.FACEBOOK_TYPE;
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_fb_login_iv");
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext, "g1_sdk_fb");
    }
}
