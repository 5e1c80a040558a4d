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
    public static final String TAG = "GlobalUserInformation";

    /**
     * Set only after loadStrategy has run, so initIfNeeded does not load a second time.
     */
    private volatile boolean initialized = false;

    private String accessToken = "";
    private String refreshToken = "";
    private String uid = "";
    private String nickname = "";
    private String email = "";
    private String phone = "";
    private String avatarUrl = "";
    private String region = "";
    private String serverId = "";
    private String roleId = "";
    private String platformId = "";
    private String openId = "";
    private String loginType = ""; //登录方式
    private String loginAccount = ""; //登录账户
    private String bindAccount = ""; //绑定账户
    /**
     * Unlike the other fields this starts as null, but clear() sets it to empty.
     */
    private String lastChannel;

    private Context context;

    private UserInfoCache() {

    }

    private static volatile UserInfoCache instance;

    /**
     * A zero-length array used purely as the monitor for creating the singleton.
     */
    private static byte[] lock = new byte[0];

    public static UserInfoCache getInstance() {
        // Double-checked locking. The field is volatile, so no thread sees a partly built
        // instance.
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
     * Keeps the application context rather than the caller's, so no activity is held. A null
     * context leaves the earlier one in place.
     */
    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        loadStrategy();
        initialized = true;
    }

    /**
     * The context is refreshed even when already initialized. The strategy is loaded only once.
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
     * Only drops the in-memory copies. The next getter reloads each value from LoginConfigManager,
     * so stored login data still comes back.
     */
    public void clear() {
        accessToken = "";
        refreshToken = "";
        uid = "";
        nickname = "";
        email = "";
        phone = "";
        avatarUrl = "";
        region = "";
        serverId = "";
        roleId = "";
        platformId = "";
        openId = "";
        loginType = "";
        loginAccount = "";
        bindAccount = "";
        lastChannel = "";
    }

    /**
     * An empty field means "not loaded". Every getter below reads from LoginConfigManager on each
     * call while the value stays empty, and setting "" forces a reload.
     */
    public String getAccessToken() {
        if (StringUtils.isEmpty(accessToken)) {
            accessToken = LoginConfigManager.getInstance().getAccessToken(getContext());
        }
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        if (StringUtils.isEmpty(refreshToken)) {
            refreshToken = LoginConfigManager.getInstance().getRefreshToken(getContext());
        }

        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUid() {
        if (StringUtils.isEmpty(uid)) {
            uid = LoginConfigManager.getInstance().getUid(getContext());
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        if (StringUtils.isEmpty(nickname)) {
            nickname = LoginConfigManager.getInstance().getNickname(getContext());
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        if (StringUtils.isEmpty(email)) {
            email = LoginConfigManager.getInstance().getEmail(getContext());
        }

        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        if (StringUtils.isEmpty(phone)) {
            phone = LoginConfigManager.getInstance().getPhone(getContext());
        }

        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatarUrl() {
        if (StringUtils.isEmpty(avatarUrl)) {
            avatarUrl = LoginConfigManager.getInstance().getAvatarUrl(getContext());
        }

        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRegion() {
        if (StringUtils.isEmpty(region)) {
            region = LoginConfigManager.getInstance().getRegion(getContext());
        }
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }


    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        if (StringUtils.isEmpty(serverId)) {
            serverId = LoginConfigManager.getInstance().getServerId(getContext());
        }
        return serverId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        if (StringUtils.isEmpty(roleId)) {
            roleId = LoginConfigManager.getInstance().getRoleId(getContext());
        }
        return roleId;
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
     * Falls back to the current activity's application context. It returns null when neither a
     * context was given nor an activity is current.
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
     * Keyed by the GAMECODE config value. It is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, LogoProvider> strategies = new HashMap<>(4);

    static {
        strategies.put("sl", new PartnerLogoProvider());
        strategies.put("gymc", new ViLogoProvider());
    }

    private LogoProvider strategy = null;
    private final LogoConfig store = new LogoConfig();

    // 按游戏代码选择策略，未配置时使用默认策略
    private void loadStrategy() {
        String gamecode = ConfigManager.getInstance().getConfigData().getStringData("GAMECODE");
        strategy = strategies.get(gamecode);
        if (strategy == null) {
            strategy = new DefaultLogoProvider();
        }
        strategy.fillLogos(store);
    }

    public String getStrategyName() {
        // Loads here too, so this works even if init was never called.
        if (strategy == null) {
            loadStrategy();
        }
        return strategy.getChannelName();
    }

    public LogoConfig getStrategyStore() {
        // Reloads whenever the store is not ready, which may refill it more than once.
        if (!store.isReady()) {
            loadStrategy();
        }
        return store;
    }

}
