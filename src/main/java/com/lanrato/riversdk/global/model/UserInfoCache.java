/*
 * Keeps one process-wide copy of the user's binding flags, platform names, ids and login details.
 * Each value is read lazily from LoginConfigManager the first time it is asked for while its field
 * is empty, and the field is served afterwards. Setters only change the in-memory field, and
 * clear() empties every field so the next getters reread from LoginConfigManager. A Context taken
 * from init, initIfNeeded or the current activity is passed to each read. init also picks a
 * LogoProvider by the configured game code and has it fill a shared LogoConfig, which
 * getStrategyName and getStrategyStore expose.
 */
package com.lanrato.riversdk.global.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.global.logo.DefaultLogoProvider;
import com.lanrato.riversdk.global.logo.LogoProvider;
import com.lanrato.riversdk.global.logo.PartnerLogoProvider;
import com.lanrato.riversdk.global.logo.ViLogoProvider;
import com.lanrato.riversdk.global.logo.model.LogoConfig;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据缓存
 */
public class UserInfoCache {
    public static final String TAG = "UserInfoCache";

    /**
     * Set only at the end of init, so initIfNeeded runs init once; clear() leaves it set.
     */
    private volatile boolean initialized = false;

    private String gpBindFlag = "";
    private String fbBindFlag = "";
    private String twBindFlag = "";
    private String lineBindFlag = "";
    private String naverBindFlag = "";
    private String gpName = "";
    private String fbName = "";
    private String twName = "";
    private String lineName = "";
    private String naverName = "";
    private String platformId = "";
    private String openId = "";
    private String loginType = ""; //登录方式
    private String loginAccount = ""; //登录账户
    private String bindAccount = ""; //绑定账户
    /**
     * Starts null while the other fields start empty; clear() sets it to an empty string.
     */
    private String lastChannel;

    private Context context;

    private UserInfoCache() {

    }

    private static volatile UserInfoCache instance;

    /**
     * Monitor for the second null check in getInstance; the zero-length array is used only as a
     * lock object.
     */
    private static byte[] lock = new byte[0];

    /**
     * Double-checked locking: the volatile instance lets callers skip the lock once it is set, and
     * the check inside the lock stops two threads that both saw null from building two caches.
     */
    public static UserInfoCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInfoCache();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the passed one. A null context leaves any earlier
     * one in place, and the logo strategy is loaded before initialized becomes true.
     */
    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        loadStrategy();
        initialized = true;
    }

    /**
     * Refreshes the stored context whenever one is given, but runs init, and so loadStrategy, only
     * until init has completed once.
     */
    public void initIfNeeded(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        if (!initialized) {
            init(context);
        }
    }

    /**
     * Resets the user fields only; the context, the chosen logo strategy and its LogoConfig are
     * kept.
     */
    public void clear() {
        gpBindFlag = "";
        fbBindFlag = "";
        twBindFlag = "";
        lineBindFlag = "";
        naverBindFlag = "";
        gpName = "";
        fbName = "";
        twName = "";
        lineName = "";
        naverName = "";
        platformId = "";
        openId = "";
        loginType = "";
        loginAccount = "";
        bindAccount = "";
        lastChannel = "";
    }

    /**
     * Same pattern as the other lazy getters: an empty field counts as not loaded, so it is read
     * from LoginConfigManager and stored. If that read also gives an empty value, each later call
     * reads again.
     */
    public String getGpBindFlag() {
        if (StringUtils.isEmpty(gpBindFlag)) {
            gpBindFlag = LoginConfigManager.getInstance().getGpBindFlag(getContext());
        }
        return gpBindFlag;
    }

    /**
     * Writes only the in-memory copy; nothing here saves it through LoginConfigManager, so after
     * clear() the getter returns whatever LoginConfigManager holds, not this value.
     */
    public void setGpBindFlag(String gpBindFlag) {
        this.gpBindFlag = gpBindFlag;
    }

    public String getFbBindFlag() {
        if (StringUtils.isEmpty(fbBindFlag)) {
            fbBindFlag = LoginConfigManager.getInstance().getFbBindFlag(getContext());
        }

        return fbBindFlag;
    }

    public void setFbBindFlag(String fbBindFlag) {
        this.fbBindFlag = fbBindFlag;
    }

    public String getTwBindFlag() {
        if (StringUtils.isEmpty(twBindFlag)) {
            twBindFlag = LoginConfigManager.getInstance().getTwBindFlag(getContext());
        }
        return twBindFlag;
    }

    public void setTwBindFlag(String twBindFlag) {
        this.twBindFlag = twBindFlag;
    }

    public String getLineBindFlag() {
        if (StringUtils.isEmpty(lineBindFlag)) {
            lineBindFlag = LoginConfigManager.getInstance().getLineBindFlag(getContext());
        }
        return lineBindFlag;
    }

    public void setLineBindFlag(String lineBindFlag) {
        this.lineBindFlag = lineBindFlag;
    }

    public String getNaverBindFlag() {
        if (StringUtils.isEmpty(naverBindFlag)) {
            naverBindFlag = LoginConfigManager.getInstance().getNaverBindFlag(getContext());
        }

        return naverBindFlag;
    }

    public void setNaverBindFlag(String naverBindFlag) {
        this.naverBindFlag = naverBindFlag;
    }

    public String getGpName() {
        if (StringUtils.isEmpty(gpName)) {
            gpName = LoginConfigManager.getInstance().getGpName(getContext());
        }

        return gpName;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    public String getFbName() {
        if (StringUtils.isEmpty(fbName)) {
            fbName = LoginConfigManager.getInstance().getFbName(getContext());
        }

        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getTwName() {
        if (StringUtils.isEmpty(twName)) {
            twName = LoginConfigManager.getInstance().getTwName(getContext());
        }
        return twName;
    }

    public void setTwName(String twName) {
        this.twName = twName;
    }


    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineName() {
        if (StringUtils.isEmpty(lineName)) {
            lineName = LoginConfigManager.getInstance().getLineName(getContext());
        }
        return lineName;
    }

    public void setNaverName(String naverName) {
        this.naverName = naverName;
    }

    public String getNaverName() {
        if (StringUtils.isEmpty(naverName)) {
            naverName = LoginConfigManager.getInstance().getNaverName(getContext());
        }
        return naverName;
    }

    public String getPlatformId() {
        if (StringUtils.isEmpty(platformId)) {
            platformId = LoginConfigManager.getInstance().getPlatformId(getContext());
        }
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getOpenId() {
        if (StringUtils.isEmpty(openId)) {
            openId = LoginConfigManager.getInstance().getOpenId(getContext());
        }
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getLoginType() {
        if (StringUtils.isEmpty(loginType)) {
            loginType = LoginConfigManager.getInstance().getLoginType(getContext());
        }
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginAccount() {
        if (StringUtils.isEmpty(loginAccount)) {
            loginAccount = LoginConfigManager.getInstance().getLoginAccount(getContext());
        }
        return loginAccount;
    }


    public void setBindAccount(String bindAccount) {
        this.bindAccount = bindAccount;
    }

    public String getBindAccount() {
        if (StringUtils.isEmpty(bindAccount)) {
            bindAccount = LoginConfigManager.getInstance().getBindAccount(getContext());
        }
        return bindAccount;
    }

    public String getLastChannel() {
        if (StringUtils.isEmpty(lastChannel)) {
            lastChannel = LoginConfigManager.getInstance().getLastChannel(getContext());
        }
        return lastChannel;
    }

    public void setLastChannel(String lastChannel) {
        this.lastChannel = lastChannel;
    }

    /**
     * Falls back to the current activity's application context when none has been set, and caches
     * it. Returns null if there is no context and no current activity, and the lazy getters then
     * pass that null on.
     */
    public Context getContext() {
        if (context == null) {
            if (RiverSDKApplicationProxy.getCurrentActivity() != null) {
                context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
            }
        }
        return context;
    }


    /**
     * Game codes that have their own logo provider; any other code gets a new DefaultLogoProvider
     * in loadStrategy.
     */
    private static final Map<String, LogoProvider> strategies = new HashMap<>(4);

    static {
        strategies.put("sl", new PartnerLogoProvider());
        strategies.put("gymc", new ViLogoProvider());
    }

    private LogoProvider strategy = null;
    /**
     * Filled by the chosen provider; it is final, so every caller of getStrategyStore gets this
     * same object.
     */
    private final LogoConfig store = new LogoConfig();

    // 按游戏代码选择策略，未配置时使用默认策略
    private void loadStrategy() {
        // For example, GAMECODE "gymc" selects ViLogoProvider, while "abc" or a missing code
        // matches no key and falls to DefaultLogoProvider; the provider then writes its logos into
        // store.
        String gamecode = ConfigManager.getInstance().getConfigData().getStringData("GAMECODE");
        strategy = strategies.get(gamecode);
        if (strategy == null) {
            strategy = new DefaultLogoProvider();
        }
        strategy.fillLogos(store);
    }

    /**
     * Loads the strategy on demand if init has not run, so getChannelName is never called on a
     * null strategy.
     */
    public String getStrategyName() {
        if (strategy == null) {
            loadStrategy();
        }
        return strategy.getChannelName();
    }

    /**
     * Reruns loadStrategy whenever store reports it is not ready, which also replaces the chosen
     * provider.
     */
    public LogoConfig getStrategyStore() {
        if (!store.isReady()) {
            loadStrategy();
        }
        return store;
    }

}
