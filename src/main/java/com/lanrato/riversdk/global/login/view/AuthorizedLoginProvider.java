/*
 * Contract for one login option: starts its login with a callback and gives its user type, icon
 * and label ids.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;

import com.lanrato.riversdk.core.login.model.UserType;

public interface AuthorizedLoginProvider<T> {

    void login(Activity activity, T callback);

    UserType getLoginType();

    int getAuthorizedAppIconResId();

    int getAuthorizedAppNameId();
}
