/*
 * Decides which login types the game offers by looking up each UserType's enum name in a string
 * array resource. That check drives both the list of bindable platform codes and the creation of
 * login screen buttons. The anonymous type bypasses the resource and is always offered, and every
 * check reads the resource again, with nothing cached.
 */
package com.lanrato.riversdk.global.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.presenter.LoginPresenter;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;
import com.lanrato.riversdk.global.login.view.FbAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GoogleAuthrizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GuestAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.LineAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.NaverAuthorizedLoginBtn;
import com.lanrato.riversdk.global.model.BindInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Which login types the game offers: the anonymous login and the types named in the string array
 * g1_sdk_third_login_type_array (UserType names), which a game may override.
 */
public class LoginSupportChecker {

    public static final String TAG = "LoginSupportChecker";

    /**
     * Resolved by name at runtime through ResourceUtils.getArrayId, so whichever array the app's
     * resources define under this name is the one read.
     */
    private static final String LOGIN_TYPE_ARRAY = "g1_sdk_third_login_type_array";

    private LoginSupportChecker() {
    }

    public static boolean isSupported(Context context, UserType userType) {
        // Returns before the resource is read, so guest login stays available even when the array
        // leaves it out.
        if (userType == UserType.ANYNOMOUS_TYPE) {
            return true;
        }
        String[] types = context.getResources().getStringArray(ResourceUtils.getArrayId(context, LOGIN_TYPE_ARRAY));
        // Exact, case-sensitive match against UserType.name(); an entry "google_type" would not
        // match GOOGLE_TYPE.
        return Arrays.asList(types).contains(userType.name());
    }

    /**
     * BindInfo codes of the offered platforms that an account can be bound to.
     */
    public static List<String> getBindSupport(Context context) {
        // The order of the calls below fixes the order of the codes. An array naming only
        // FACEBOOK_TYPE and LINE_TYPE gives [BindInfo.FACEBOOK, BindInfo.LINE], and an array
        // naming none gives an empty list; the anonymous type is never among them.
        List<String> codes = new ArrayList<>();
        addIfSupported(context, codes, UserType.GOOGLE_TYPE, BindInfo.GOOGLEPLAY);
        addIfSupported(context, codes, UserType.FACEBOOK_TYPE, BindInfo.FACEBOOK);
        addIfSupported(context, codes, UserType.TWITTER_TYPE, BindInfo.TWITTER);
        addIfSupported(context, codes, UserType.LINE_TYPE, BindInfo.LINE);
        addIfSupported(context, codes, UserType.NAVER_TYPE, BindInfo.NAVER);
        return codes;
    }

    private static void addIfSupported(Context context, List<String> codes, UserType userType, String code) {
        if (isSupported(context, userType)) {
            codes.add(code);
        }
    }

    /**
     * The login screen's button for an offered type, or null for a type that is not offered or has
     * no button.
     */
    public static BaseAuthorizedLoginButton createLoginButton(UserType userType, Context context,
                                                              LoginPresenter presenter,
                                                              Callback<Map<String, String>> callback) {
        if (!isSupported(context, userType)) {
            return null;
        }
        // A type can pass the check yet have no case here (TWITTER_TYPE, for instance) and then
        // falls to the default null, so callers must handle null for both reasons.
        switch (userType) {
            case ANYNOMOUS_TYPE:
                return new GuestAuthorizedLoginBtn(context, presenter, callback);
            case FACEBOOK_TYPE:
                return new FbAuthorizedLoginBtn(context, presenter, callback);
            case GOOGLE_TYPE:
                return new GoogleAuthrizedLoginBtn(context, presenter, callback);
            case LINE_TYPE:
                return new LineAuthorizedLoginBtn(context, presenter, callback);
            case NAVER_TYPE:
                return new NaverAuthorizedLoginBtn(context, presenter, callback);
            default:
                return null;
        }
    }
}
