/*
 * Names the keys under which the global SDK's values are stored, adding them to those inherited
 * from BasePrefKeys. Every value here begins with "PREF_". Each of Google Play, Facebook, Twitter,
 * LINE and Naver gets the same trio of keys: a bound flag, a name and an account.
 */
package com.lanrato.riversdk.global.model;

import com.lanrato.riversdk.core.model.BasePrefKeys;

/**
 * 全球服SDK内部使用的本地存储的字段
 */

public class PrefKeys extends BasePrefKeys {
    /**
     * Changing any value here changes where data is read and written, so values already saved
     * under the old key would no longer be found.
     */
    public static final String IS_BIND_GP_KEY = "PREF_IS_BIND_GP";
    public static final String GP_NAME_KEY = "PREF_GP_NAME";
    public static final String GP_ACCOUNT_KEY = "PREF_GP_ACCOUNT";

    public static final String IS_BIND_FB_KEY = "PREF_IS_BIND_FB";
    public static final String FB_NAME_KEY = "PREF_FB_NAME";
    public static final String FB_ACCOUNT_KEY = "PREF_FB_ACCOUNT";

    public static final String IS_BIND_TW_KEY="PREF_IS_BIND_TW";
    public static final String TW_NAME_KEY="PREF_TW_NAME";
    public static final String TW_ACCOUNT_KEY="PREF_TW_ACCOUNT";

    public static final String IS_BIND_LINE_KEY="PREF_IS_BIND_LINE";
    public static final String LINE_NAME_KEY="PREF_LINE_NAME";
    public static final String LINE_ACCOUNT_KEY="PREF_LINE_ACCOUNT";

    public static final String IS_BIND_NAVER_KEY = "PREF_IS_BIND_NAVER";
    public static final String NAVER_NAME_KEY = "PREF_NAVER_NAME";
    public static final String NAVER_ACCOUNT_KEY = "PREF_NAVER_ACCOUNT";

    public static final String FIRST_MIGRATE_CODE_LOGIN_KEY = "PREF_FIRST_MIGRATE_CODE_LOGIN";

    public static final String AGREEMENT_STATE_KEY = "PREF_AGREEMENT_STATE"; //用户是否同意协议

    //用户账号模式
    public static final String USER_MODE_KEY = "PREF_USER_MODE";

    //用户账号展示昵称
    public static final String DISPLAY_NAME_KEY = "PREF_DISPLAY_NAME";

    //globalFloatView 使用的内容
    public static final String FLOAT_VIEW_URL_KEY = "PREF_FLOAT_VIEW_URL";
    public static final String FLOAT_VIEW_FUN_INFO_KEY = "PREF_FLOAT_VIEW_FUN_INFO";
    public static final String FLOATVIEW_NEVER_SHOW_KEY = "PREF_FLOATVIEW_NEVER_SHOW";
    // 是否弹出过隐私协议
    public static final String SHOW_PRIVACY_RULE_KEY = "PREF_SHOW_PRIVACY_RULE";
}
