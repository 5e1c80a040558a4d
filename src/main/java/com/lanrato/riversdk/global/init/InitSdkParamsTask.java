/*
 * Task that loads SDK configuration and seeds shared state from it. It reads the config class and
 * stores locale info, then sets the global domain fields and the events URL. Finally it
 * initialises game info, the user cache, the locale utilities and the core helper with the
 * context.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.task.Task;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.model.UserInfoCache;
import com.lanrato.riversdk.global.util.LocaleUtils;

/**
 * 读取sdk相关初始化参数
 */
public class InitSdkParamsTask extends Task {

    private static final String TASK_NAME = "InitSDKParamsTask";
    private Context context;
    private GlobalSDKApi sdk;

    public InitSdkParamsTask(Context context, GlobalSDKApi sdk) {
        super(TASK_NAME, 3, false);
        this.context = context;
        this.sdk = sdk;
    }

    @Override
    public void execute() {
        // Must come first, because every later line that touches ConfigManager reads the config
        // loaded here.
        ConfigManager.getInstance().loadConfig(context, "com.lanrato.riversdk.core.config.SDKConfig");
        ConfigManager.getInstance().setLocaleInfo(LocaleUtils.getLocaleInfo());
        // Falls back to "com" when RiverSDK.TLD is absent; the RiverSDK.SLD line below falls back
        // to "example".
        GlobalUrlConstants.ROOT_DOMAIN = ConfigManager.getInstance().getConfig().getStringData("RiverSDK.TLD", "com");
        GlobalUrlConstants.REGION_HOST = ConfigManager.getInstance().getConfig().getStringData("RiverSDK.SLD", "example");
        // Assigned only after both domain fields are set, so any use of them by getEventsApiUrl
        // sees this config's values.
        com.lanrato.riversdk.core.constant.ApiConstants.EVENTS_API_URL = GlobalUrlConstants.getEventsApiUrl();
        GameInfoManager.getInstance().init(context);
        // init is called before load on the same context.
        GameInfoManager.getInstance().load(context);
        UserInfoCache.getInstance().init(context);
        LocaleUtils.init(context);
        com.lanrato.riversdk.core.util.CoreInitHelper.getInstance().init(context);
    }
}
