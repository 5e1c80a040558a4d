/*
 * Starts a login with the login type that LoginConfigManager has saved, falling back to the
 * anonymous type.
 */
package com.lanrato.riversdk.global.login.bind;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;

import java.util.Map;

public class AnonymousLoginHandler extends GlobalBaseLoginManager
{

    @Override
    public void onLoginStart(Activity activity, Callback<Map<String, String>> callback)
    {
        String userTypeString = LoginConfigManager.getInstance().getLoginType(activity);
        UserType userType;
        // With no saved type, or with the string of NULL_TYPE, the login is anonymous. Any other
        // string is parsed by UserType.toUserType.
        if (StringUtils.isEmpty(userTypeString) || UserType.NULL_TYPE.toString().equals(userTypeString))
        {
            userType = UserType.ANYNOMOUS_TYPE;
        }
        else
        {
            userType = UserType.toUserType(userTypeString);
        }

        // A saved MIGRATE_CODE is replaced by the anonymous type and saved back, so later starts
        // read the anonymous type.
        if (userType == UserType.MIGRATE_CODE)
        {
            userType = UserType.ANYNOMOUS_TYPE;
            LoginConfigManager.getInstance().saveLoginType(activity, UserType.ANYNOMOUS_TYPE);
        }

        doLoginAction(activity, userType, null, callback);
    }
}
