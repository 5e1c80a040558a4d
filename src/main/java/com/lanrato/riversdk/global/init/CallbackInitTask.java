/*
 * Task that reports SDK initialisation. It records an init event in RiverDataMonitor, then passes
 * the loaded config and the callback registered for the INIT type to GlobalSDKApi.handleInit.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.task.Task;
import com.lanrato.riversdk.global.GlobalSDKApi;

/**
 * 回调初始化结果
 */
public class CallbackInitTask extends Task {

    private static final String TASK_NAME = "CallbackTask";

    private Context context;
    private GlobalSDKApi sdk;

    public CallbackInitTask(Context context, GlobalSDKApi sdk) {
        super(TASK_NAME, 4, true);
        // Sets the task's thread to Android's default priority before execution.
        setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        this.context = context;
        this.sdk = sdk;
    }

    @Override
    public void execute() {
        // The init event is tracked before handleInit, so it is recorded even if handling the init
        // throws.
        RiverDataMonitor.getInstance().trackSDKInit();
        // The callback stored for INIT is cast to SDKCallback, so whatever was registered under
        // that type must be an SDKCallback or the cast fails.
        sdk.handleInit(context, ConfigManager.getInstance().getConfig(),
                (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.INIT));
    }
}
