/*
 * Reads and writes the login session kept in SharedPreferences and keeps GameInfoManager and
 * UserInfoCache in step with it. Two key tables map server reply fields to preference names:
 * SESSION_KEYS for the session and BIND_KEYS for platform bindings. saveUserData, saveLoginInfo
 * and clearLoginInfo walk these tables, commit synchronously, then call sessionChanged so
 * GameInfoManager reloads from the values just written. Single flags and settings use apply().
 * Many public methods are aliases that forward to one implementation, so either name behaves the
 * same.
 */
package com.lanrato.riversdk.global.login.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceIdHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.BasePrefKeys;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.global.login.storage.AccountStorage;
import com.lanrato.riversdk.global.model.PrefKeys;
import com.lanrato.riversdk.global.model.UserInfoCache;

import org.json.JSONObject;

/**
 * The login state kept on the device, in the SharedPreferences file "riversdk_prefs": the session
 * (BasePrefKeys names), the platform bindings, user type and mode, role and server, float-view
 * function info and a few flags (PrefKeys names). Every change to the session is handed on to
 * GameInfoManager, which reads the same names, and to UserInfoCache. The saved account name and
 * password live in AccountStorage.
 */
public class LoginConfigManager {

    public static final String TAG = "LoginConfigManager";

    /** Server "SID" and "PID" of the session; the PID is the platform id. */
    private static final String SID_KEY = "PREF_SID";
    private static final String PID_KEY = "PREF_PID";

    /**
     * Server reply key and preference name of each platform's bound flag and name, in the order
     * Google, Facebook, Twitter, Line, Naver.
     */
    private static final String[][] BIND_KEYS = {
            {"IS_BIND_GP", PrefKeys.IS_BIND_GP_KEY}, {"GP_NAME", PrefKeys.GP_NAME_KEY},
            {"IS_BIND_FB", PrefKeys.IS_BIND_FB_KEY}, {"FB_NAME", PrefKeys.FB_NAME_KEY},
            {"IS_BIND_TW", PrefKeys.IS_BIND_TW_KEY}, {"TW_NAME", PrefKeys.TW_NAME_KEY},
            {"IS_BIND_LINE", PrefKeys.IS_BIND_LINE_KEY}, {"LINE_NAME", PrefKeys.LINE_NAME_KEY},
            {"IS_BIND_NAVER", PrefKeys.IS_BIND_NAVER_KEY}, {"NAVER_NAME", PrefKeys.NAVER_NAME_KEY}};

    /**
     * Server reply key and preference name of the session fields.
     */
    private static final String[][] SESSION_KEYS = {
            {"UID", BasePrefKeys.UID_KEY}, {"LOGIN_TOKEN", BasePrefKeys.LOGIN_TOKEN_KEY},
            {"GAME_TOKEN", BasePrefKeys.GAME_TOKEN_KEY}, {"TIMESTAMP", BasePrefKeys.TIMESTAMP_KEY},
            {"LOGIN_ACCOUNT", BasePrefKeys.LOGIN_ACCOUNT_KEY}, {"USER_NAME", BasePrefKeys.USER_NAME_KEY},
            {"NICK_NAME", BasePrefKeys.NICK_NAME_KEY}, {"SID", SID_KEY}, {"PID", PID_KEY}};

    private static volatile LoginConfigManager instance;

    private LoginConfigManager() {
    }

    /**
     * Double-checked lazy creation. The object has no instance fields, since everything lives in
     * the preferences file, so any instance would behave the same.
     */
    public static LoginConfigManager getInstance() {
        if (instance == null) {
            synchronized (LoginConfigManager.class) {
                if (instance == null) {
                    instance = new LoginConfigManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Always resolved through the application context, so passing an Activity does not tie the
        // preferences to it.
        return context.getApplicationContext().getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(Context context, String key) {
        // A missing key reads as "", not null, so callers test for emptiness rather than null.
        return prefs(context).getString(key, "");
    }

    private void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read through prefs() right after already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    private void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * GameInfoManager reads the saved session again, and UserInfoCache's getters reload theirs.
     */
    private void sessionChanged(Context context) {
        // The write has to happen first, because the reload reads the preferences; every caller
        // commits or applies before calling this.
        GameInfoManager.getInstance().load(context);
        UserInfoCache.getInstance().clear();
    }

    // ---- session ----

    /**
     * Saves a login reply's data as the new session: the session fields, the bindings, the welcome
     * name and the logged-in state. The user type is saved by saveAccount.
     */
    public void saveUserData(Context context, UserType userType, JSONObject data) {
        LogHelper.d(TAG, "saveUserData userType=" + userType);
        SharedPreferences.Editor editor = prefs(context).edit();
        // All session and binding names are removed first, so a field the new reply lacks does not
        // survive from the previous account.
        for (String[] keys : SESSION_KEYS) {
            editor.remove(keys[1]);
        }
        for (String[] keys : BIND_KEYS) {
            editor.remove(keys[1]);
        }
        // The reply's fields are written in the same editor as the removals, so the clear and the
        // new values land together in one commit.
        writeReply(editor, data);
        // For a platform type, the display name comes from the reply; for example, a GOOGLE_TYPE
        // login reads "GP_NAME". Other types get "", and the welcome text then falls back to the
        // reply's LOGIN_ACCOUNT.
        String platformName = getPlatformNameKey(userType) == null ? "" : data.optString(platformNameReplyKey(userType));
        editor.putString(PrefKeys.DISPLAY_NAME_KEY, platformName);
        editor.putString(BasePrefKeys.WELCOME_TEXT_KEY, StringUtils.isEmpty(platformName) ? data.optString("LOGIN_ACCOUNT") : platformName);
        // Only the string "1" counts as true; a missing field or "0" stores false.
        editor.putBoolean(BasePrefKeys.FROM_PRE_REGISTER_KEY, "1".equals(data.optString("FROM_PRE_REGISTER")));
        editor.putBoolean(BasePrefKeys.LOGIN_STATE_KEY, true);
        // commit() writes to disk synchronously on the calling thread, unlike the apply() the
        // single-value setters use.
        editor.commit();
        sessionChanged(context);
    }

    /**
     * Same as saveUserData: a login result replaces the previous session in full.
     */
    public void saveLoginResult(Context context, UserType userType, JSONObject data) {
        saveUserData(context, userType, data);
    }

    public void saveLoginRecord(Context context, UserType userType, JSONObject data) {
        saveUserData(context, userType, data);
    }

    /**
     * Updates the session with what a bind or unbind reply carries; a null data changes nothing.
     */
    public void saveLoginInfo(Context context, UserType userType, JSONObject data) {
        LogHelper.d(TAG, "saveLoginInfo userType=" + userType);
        if (data == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        writeReply(editor, data);
        editor.commit();
        sessionChanged(context);
    }

    /** Writes the session and binding fields that the reply carries. */
    private void writeReply(SharedPreferences.Editor editor, JSONObject data) {
        for (String[] keys : SESSION_KEYS) {
            // Only names the reply carries are written, and each value is stored as the string
            // optString returns, so a numeric UID 42 is saved as "42".
            if (data.has(keys[0])) {
                editor.putString(keys[1], data.optString(keys[0]));
            }
        }
        for (String[] keys : BIND_KEYS) {
            if (data.has(keys[0])) {
                editor.putString(keys[1], data.optString(keys[0]));
            }
        }
    }

    /**
     * Clears the session, bindings, role and welcome name; the user mode, the saved account and the
     * float-view settings stay.
     */
    public void clearLoginInfo(Context context) {
        LogHelper.d(TAG, "clearLoginInfo");
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String[] keys : SESSION_KEYS) {
            // Removes the same session and binding names as saveUserData, plus the display and
            // welcome names, the pre-register flag, the server and the role. The login state is
            // written as false rather than removed.
            editor.remove(keys[1]);
        }
        for (String[] keys : BIND_KEYS) {
            editor.remove(keys[1]);
        }
        editor.remove(PrefKeys.DISPLAY_NAME_KEY);
        editor.remove(BasePrefKeys.WELCOME_TEXT_KEY);
        editor.remove(BasePrefKeys.FROM_PRE_REGISTER_KEY);
        editor.remove(BasePrefKeys.SERVER_ID_KEY);
        editor.remove(BasePrefKeys.ROLE_ID_KEY);
        editor.putBoolean(BasePrefKeys.LOGIN_STATE_KEY, false);
        editor.commit();
        sessionChanged(context);
    }

    public void clearUserInfo(Context context) {
        clearLoginInfo(context);
    }

    /**
     * The logged-in state; a saved login sets it and logout clears it, and auto login needs it.
     */
    public void setLoginState(Context context, boolean loggedIn) {
        // Saved with apply(). sessionChanged still sees the new value, because apply updates the
        // in-memory values at once.
        putBoolean(context, BasePrefKeys.LOGIN_STATE_KEY, loggedIn);
        sessionChanged(context);
    }

    public void setAutoLogin(Context context, boolean autoLogin) {
        // Auto login is stored as the logged-in state itself, so turning auto login off also makes
        // isLoggedIn read false.
        setLoginState(context, autoLogin);
    }

    public boolean isLoggedIn(Context context) {
        // Defaults to false, so a fresh install reads as logged out.
        return prefs(context).getBoolean(BasePrefKeys.LOGIN_STATE_KEY, false);
    }

    // ---- accounts and user type ----

    /**
     * Records the login's type, and for an account login its name and password (empty for the
     * other types, which leaves AccountStorage's last account as it was).
     */
    public void saveAccount(Context context, String username, String password, UserType userType) {
        // The password is saved only together with a non-empty name, even when the password itself
        // is empty.
        if (StringUtils.isNotEmpty(username)) {
            AccountStorage.getInstance().saveLastAccount(context, username);
            AccountStorage.getInstance().saveLastPassword(context, password);
        }
        // The type is saved in every case, so a platform login still replaces the type auto login
        // starts with.
        saveUserType(context, userType);
    }

    public void saveAccountInfo(Context context, String username, String password, UserType userType) {
        saveAccount(context, username, password, userType);
    }

    public String getSavedUsername(Context context) {
        return AccountStorage.getInstance().getLastAccount(context);
    }

    public String getSavedPassword(Context context) {
        return AccountStorage.getInstance().getLastPassword(context);
    }

    /**
     * The session's login type, also the type auto login starts with; NULL_TYPE after logout.
     */
    public void saveUserType(Context context, UserType userType) {
        // The enum's toString() is stored and UserType.toUserType parses it back in
        // getBindAccount, so the two must stay inverses. The type must not be null, since
        // toString() is called on it.
        putString(context, BasePrefKeys.USER_TYPE_KEY, userType.toString());
        sessionChanged(context);
    }

    public void setLastUserType(Context context, UserType userType) {
        saveUserType(context, userType);
    }

    public void saveLoginType(Context context, UserType userType) {
        saveUserType(context, userType);
    }

    /** UserType.toString() of the saved type, or "" when none was saved. */
    public String getLoginType(Context context) {
        return getString(context, BasePrefKeys.USER_TYPE_KEY);
    }

    public String getLastUserType(Context context) {
        return getLoginType(context);
    }

    /** "1" is account mode; anything else logs in anonymously. */
    public void saveUserMode(Context context, String userMode) {
        putString(context, PrefKeys.USER_MODE_KEY, userMode);
    }

    public String getUserMode(Context context) {
        // The default is "", so an unset mode is not "1" and counts as anonymous.
        return getString(context, PrefKeys.USER_MODE_KEY);
    }

    /** The device's own id, the login id of its anonymous account when none is cached. */
    public String getDeviceLoginId(Context context) {
        // A new DeviceIdHelper is created on each call; the id is not stored in these preferences.
        return new DeviceIdHelper(context).getDeviceUuid().toString();
    }

    public void setMigrateCodeLogin(Context context, boolean migrateCodeLogin) {
        // Saved with apply() and without sessionChanged, so GameInfoManager is not reloaded for
        // this flag.
        putBoolean(context, PrefKeys.FIRST_MIGRATE_CODE_LOGIN_KEY, migrateCodeLogin);
    }

    // ---- role and server ----

    /**
     * Saves the role the game reported, which GameInfoManager then holds as the session's server
     * and role.
     */
    public void updateAccountInfo(Context context, String serverCode, String roleId, String roleName,
                                  String roleLevel) {
        // The server code is stored under SERVER_ID_KEY and the role id under ROLE_ID_KEY;
        // clearLoginInfo removes both.
        prefs(context).edit()
                .putString(BasePrefKeys.SERVER_ID_KEY, serverCode)
                .putString(BasePrefKeys.ROLE_ID_KEY, roleId)
                .commit();
        sessionChanged(context);
    }

    // ---- float view ----

    /** A null info removes the saved one. */
    public void saveFunctionInfo(Context context, FunctionInfo functionInfo) {
        if (functionInfo == null) {
            // Removing the key makes getLocalFunctionInfo return null, matching the null that was
            // passed in.
            prefs(context).edit().remove(PrefKeys.FLOAT_VIEW_FUN_INFO_KEY).apply();
        } else {
            // The whole object is stored as Gson JSON, and getLocalFunctionInfo parses it back
            // with the same Gson, so its fields must survive that round trip.
            putString(context, PrefKeys.FLOAT_VIEW_FUN_INFO_KEY, GsonUtils.getGson().toJson(functionInfo));
        }
    }

    public void setFunctionInfo(Context context, FunctionInfo functionInfo) {
        saveFunctionInfo(context, functionInfo);
    }

    public void updateFunctionInfo(Context context, FunctionInfo functionInfo) {
        saveFunctionInfo(context, functionInfo);
    }

    /** The saved function info, or null. */
    public FunctionInfo getLocalFunctionInfo(Context context) {
        String json = getString(context, PrefKeys.FLOAT_VIEW_FUN_INFO_KEY);
        // An empty or missing value gives null. A value that is not valid JSON lets Gson's parse
        // exception propagate to the caller.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.getGson().fromJson(json, FunctionInfo.class);
    }

    public void setSdkUrl(Context context, String sdkUrl) {
        putString(context, PrefKeys.FLOAT_VIEW_URL_KEY, sdkUrl);
    }

    public void setPermissionNeverShow(Context context, boolean neverShow) {
        putBoolean(context, PrefKeys.FLOATVIEW_NEVER_SHOW_KEY, neverShow);
    }

    // ---- what UserInfoCache shows ----

    /**
     * Sets the platform name the welcome banner shows; "" leaves the banner to the account name.
     */
    public void updateLoginInfo(Context context, String platformName) {
        // Only the display name changes; saveUserData overwrites it again at the next login.
        putString(context, PrefKeys.DISPLAY_NAME_KEY, platformName);
    }

    /** The platform name of the last platform login, "" after any other login. */
    public String getLastChannel(Context context) {
        return getString(context, PrefKeys.DISPLAY_NAME_KEY);
    }

    public String getLoginAccount(Context context) {
        // The reply's LOGIN_ACCOUNT from the last saved login, or "" after clearLoginInfo.
        return getString(context, BasePrefKeys.LOGIN_ACCOUNT_KEY);
    }

    /** The account's uid. */
    public String getOpenId(Context context) {
        return getString(context, BasePrefKeys.UID_KEY);
    }

    /** The server's "PID" of the session. */
    public String getPlatformId(Context context) {
        return getString(context, PID_KEY);
    }

    /** The platform name bound for the type the session logged in with, "" for other types. */
    public String getBindAccount(Context context) {
        // The saved type string is parsed back into a UserType. For example, a saved FACEBOOK_TYPE
        // returns the stored FB name, while a type outside the five platforms finds no key and
        // returns "".
        String key = getPlatformNameKey(UserType.toUserType(getLoginType(context)));
        return key == null ? "" : getString(context, key);
    }

    /** Google bound flag, "1" when bound. */
    public String getGpBindFlag(Context context) {
        // Flags are stored as the reply's strings, so compare them with "1" rather than parsing
        // them as booleans.
        return getString(context, PrefKeys.IS_BIND_GP_KEY);
    }

    /** Google name. */
    public String getGpName(Context context) {
        return getString(context, PrefKeys.GP_NAME_KEY);
    }

    /** Facebook bound flag. */
    public String getFbBindFlag(Context context) {
        return getString(context, PrefKeys.IS_BIND_FB_KEY);
    }

    /** Facebook name. */
    public String getFbName(Context context) {
        return getString(context, PrefKeys.FB_NAME_KEY);
    }

    /** Twitter bound flag. */
    public String getTwBindFlag(Context context) {
        return getString(context, PrefKeys.IS_BIND_TW_KEY);
    }

    /** Twitter name. */
    public String getTwName(Context context) {
        return getString(context, PrefKeys.TW_NAME_KEY);
    }

    /** Line bound flag. */
    public String getLineBindFlag(Context context) {
        return getString(context, PrefKeys.IS_BIND_LINE_KEY);
    }

    /** Line name. */
    public String getLineName(Context context) {
        return getString(context, PrefKeys.LINE_NAME_KEY);
    }

    /** Naver bound flag. */
    public String getNaverBindFlag(Context context) {
        return getString(context, PrefKeys.IS_BIND_NAVER_KEY);
    }

    /** Naver name. */
    public String getNaverName(Context context) {
        return getString(context, PrefKeys.NAVER_NAME_KEY);
    }

    /** Preference name of the type's platform name, or null for a type without a platform. */
    private static String getPlatformNameKey(UserType userType) {
        // Maps the five platform types to their name keys. A switch on an enum throws
        // NullPointerException for null, so callers must pass a type.
        switch (userType) {
            case GOOGLE_TYPE:
                return PrefKeys.GP_NAME_KEY;
            case FACEBOOK_TYPE:
                return PrefKeys.FB_NAME_KEY;
            case TWITTER_TYPE:
                return PrefKeys.TW_NAME_KEY;
            case LINE_TYPE:
                return PrefKeys.LINE_NAME_KEY;
            case NAVER_TYPE:
                return PrefKeys.NAVER_NAME_KEY;
            default:
                return null;
        }
    }

    /** Reply key of the type's platform name; only for types with a platform. */
    private static String platformNameReplyKey(UserType userType) {
        // Finds the BIND_KEYS row whose preference name equals the type's name key and returns
        // that row's reply key; for example, FACEBOOK_TYPE leads to FB_NAME_KEY and so to
        // "FB_NAME". When no row matches, the result is "", which saveUserData never asks for
        // because it checks getPlatformNameKey first.
        for (String[] keys : BIND_KEYS) {
            if (keys[1].equals(getPlatformNameKey(userType))) {
                return keys[0];
            }
        }
        return "";
    }
}
