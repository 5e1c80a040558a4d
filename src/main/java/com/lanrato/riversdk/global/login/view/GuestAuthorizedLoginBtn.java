/*
 * Login option for guest (anonymous) play. login passes the activity and callback to the
 * presenter's anonymous login. The other methods give the anonymous user type and the icon and
 * label ids, which are found by resource name.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.presenter.LoginPresenter;

import java.util.Map;

public class GuestAuthorizedLoginBtn extends BaseAuthorizedLoginButton {

    public GuestAuthorizedLoginBtn(Context context, LoginPresenter presenter, Callback<Map<String, String>> loginCallback) {
        super(context, presenter, loginCallback);
    }

    @Override
    public void login(Activity activity, Callback<Map<String, String>> loginCallback) {
        // With no presenter, nothing starts and the callback is never called.
        if (mPresenter != null) {
            mPresenter.loginAnonymous(activity, loginCallback);
        }
    }

    @Override
    public UserType getLoginType() {
        return UserType.ANYNOMOUS_TYPE;
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_guest_login_iv");
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext, "g1_sdk_guest");
    }
}
