package com.lanrato.riversdk.core.model;

/**
 * Names of the values the SDK keeps in the SharedPreferences file {@link #PREFS_NAME}.
 * <p>
 * The session keys are written by the login code (LoginConfigManager) when a login, bind, role
 * report or logout is saved, and read back by {@link GameInfoManager}; both sides use these names.
 * Strings default to "" and booleans to false when absent.
 */
public class BasePrefKeys {

    /** The one preferences file for everything the SDK persists. */
    public static final String PREFS_NAME = "riversdk_prefs";

    /** Login id of the device's anonymous account, see ConfigManager.saveLoginId. */
    public static final String LOGIN_ID_KEY = "PREF_LOGIN_ID";

    /** Boolean: true once a login is saved, false after logout. */
    public static final String LOGIN_STATE_KEY = "PREF_LOGIN_STATE";
    /** Server "UID". */
    public static final String UID_KEY = "PREF_UID";
    /** Server "LOGIN_TOKEN". */
    public static final String LOGIN_TOKEN_KEY = "PREF_LOGIN_TOKEN";
    /** Server "GAME_TOKEN". */
    public static final String GAME_TOKEN_KEY = "PREF_GAME_TOKEN";
    /** Server "TIMESTAMP" of the login. */
    public static final String TIMESTAMP_KEY = "PREF_TIMESTAMP";
    /** UserType.toString() of the session's login type. */
    public static final String USER_TYPE_KEY = "PREF_USER_TYPE";
    /** Server "LOGIN_ACCOUNT". */
    public static final String LOGIN_ACCOUNT_KEY = "PREF_LOGIN_ACCOUNT";
    /** User name of the account. */
    public static final String USER_NAME_KEY = "PREF_USER_NAME";
    /** Nick name of the account. */
    public static final String NICK_NAME_KEY = "PREF_NICK_NAME";
    /** Name shown after "welcome back" once logged in. */
    public static final String WELCOME_TEXT_KEY = "PREF_WELCOME_TEXT";
    /** Boolean: the account came from pre-registration. */
    public static final String FROM_PRE_REGISTER_KEY = "PREF_FROM_PRE_REGISTER";
    /** Server code the game reported for its role. */
    public static final String SERVER_ID_KEY = "PREF_SERVER_ID";
    /** Role id the game reported. */
    public static final String ROLE_ID_KEY = "PREF_ROLE_ID";
}
