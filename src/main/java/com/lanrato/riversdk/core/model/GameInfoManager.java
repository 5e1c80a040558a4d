/*
 * Mirrors in memory the session saved in the SDK preferences file. init keeps the application
 * context, sets a default language and loads the session. load refreshes every session field from
 * the saved values. clear wipes them in memory only, so a later load brings back whatever is still
 * saved. Only setUserType writes back, and only once init has stored a context. The language is
 * kept apart from the session: clear and load never touch it.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Locale;

/**
 * The current session: the login the login code saved under the {@link BasePrefKeys} session
 * keys, read back by load(ctx), plus the in-memory login source and language.
 */
public class GameInfoManager {
    /**
     * Language tags for each language code, in the order the existing comment gives.
     */
    public static final String TAG = "GameInfoManager";

    /**
     * Language tags by language code, in the order of global.model.SDKLanguage.
     */
    private static final String[] LANGUAGE_TAGS = {"zh-CN", "en-US", "zh-TW", "zh-TW", "zh-TW",
            "vi-VN", "th-TH", "ko-KR", "ja-JP", "fr-FR", "de-DE", "pt-PT", "es-ES", "ru-RU",
            "tr-TR", "it-IT"};

    private static volatile GameInfoManager instance;

    /**
     * null until init; setUserType only persists once it is set.
     */
    private Context context;

    /**
     * These defaults match load's defaults, so the getters give "", false or NULL_TYPE, never
     * null, before init.
     */
    private boolean loggedIn;
    private String uid = "";
    private String loginToken = "";
    private String gameToken = "";
    private String timestamp = "";
    private UserType userType = UserType.NULL_TYPE;
    private String loginAccount = "";
    private String userName = "";
    private String nickName = "";
    private String welcomeText = "";
    private boolean fromPreRegister;
    private String serverId = "";
    private String roleId = "";
    private String language = "";

    public static GameInfoManager getInstance() {
        if (instance == null) {
            synchronized (GameInfoManager.class) {
                if (instance == null) {
                    instance = new GameInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context, reads the session and, when the game has set none, takes the
     * language from the device.
     */
    public synchronized void init(Context ctx) {
        // The application context is stored so it does not keep an Activity alive.
        context = ctx.getApplicationContext();
        // Runs only while no language is set, so a language chosen with setLanguageIso before init
        // is kept. For a Korean device locale the result is "ko-KR".
        if (language.isEmpty()) {
            Locale locale = Locale.getDefault();
            language = locale.getLanguage() + "-" + locale.getCountry();
        }
        load(context);
    }

    /**
     * Reads the saved session; the login code calls it after each change it saves.
     */
    public synchronized void load(Context ctx) {
        // Uses the context passed in, not the stored one, and does not store it.
        SharedPreferences p = ctx.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        loggedIn = p.getBoolean(BasePrefKeys.LOGIN_STATE_KEY, false);
        uid = p.getString(BasePrefKeys.UID_KEY, "");
        loginToken = p.getString(BasePrefKeys.LOGIN_TOKEN_KEY, "");
        gameToken = p.getString(BasePrefKeys.GAME_TOKEN_KEY, "");
        timestamp = p.getString(BasePrefKeys.TIMESTAMP_KEY, "");
        // An absent or unknown name gives NULL_TYPE through toUserType.
        userType = UserType.toUserType(p.getString(BasePrefKeys.USER_TYPE_KEY, ""));
        loginAccount = p.getString(BasePrefKeys.LOGIN_ACCOUNT_KEY, "");
        userName = p.getString(BasePrefKeys.USER_NAME_KEY, "");
        nickName = p.getString(BasePrefKeys.NICK_NAME_KEY, "");
        welcomeText = p.getString(BasePrefKeys.WELCOME_TEXT_KEY, "");
        fromPreRegister = p.getBoolean(BasePrefKeys.FROM_PRE_REGISTER_KEY, false);
        serverId = p.getString(BasePrefKeys.SERVER_ID_KEY, "");
        roleId = p.getString(BasePrefKeys.ROLE_ID_KEY, "");
    }

    /**
     * Forgets the session in memory (logout); the language stays.
     */
    public synchronized void clear() {
        // Nothing saved is changed. A later load restores whatever the preferences still hold.
        loggedIn = false;
        uid = "";
        loginToken = "";
        gameToken = "";
        timestamp = "";
        userType = UserType.NULL_TYPE;
        loginAccount = "";
        userName = "";
        nickName = "";
        welcomeText = "";
        fromPreRegister = false;
        serverId = "";
        roleId = "";
    }

    /**
     * Same as clear.
     */
    public void reset() {
        clear();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Same value as getUid.
     */
    public String getUserId() {
        return getUid();
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public UserType getUserType() {
        return userType;
    }

    /**
     * Also saved, so a later reload keeps it.
     */
    public synchronized void setUserType(UserType userType) {
        this.userType = userType;
        // Before init only memory changes, and the next load replaces it with the saved value.
        if (context != null) {
            context.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(BasePrefKeys.USER_TYPE_KEY, userType.toString()).apply();
        }
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getWelcomeText() {
        return welcomeText;
    }

    public boolean isFromPreRegister() {
        return fromPreRegister;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * The login source of the request in progress ("mac", "fb", "google", "tw", "line", "naver",
     * "migrate_code"). Nothing reads it back, so it is not kept.
     */
    public void setLoginType(String loginType) {
    }

    public void setPlatformType(String platformType) {
        setLoginType(platformType);
    }

    public void setPlatform(String platform) {
        setLoginType(platform);
    }

    /**
     * Takes the code's position in SDKLanguage (0 = zh-CN, 1 = en-US, ... 7 = ko-KR); an unknown
     * code leaves the language as it is.
     */
    public void setLanguageIso(int languageIso) {
        // Codes outside 0 to 15 are ignored. For example, 16 or -1 keeps the current tag, and 3
        // and 4 give the same "zh-TW" as 2.
        if (languageIso >= 0 && languageIso < LANGUAGE_TAGS.length) {
            language = LANGUAGE_TAGS[languageIso];
        }
    }

    /**
     * A tag such as "ko-KR".
     */
    public String getLanguage() {
        return language;
    }
}
