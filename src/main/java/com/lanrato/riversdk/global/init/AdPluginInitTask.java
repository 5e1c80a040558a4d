/*
 * Task that starts the ad SDK: when it runs, it hands the context and ConfigManager's ad
 * parameters to GlobalSDKApi.initAdSdk.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.task.Task;
import com.lanrato.riversdk.global.GlobalSDKApi;

public class AdPluginInitTask extends Task {

    public static final String TASK_NAME = "ADPluginInitTask";

    private Context context;
    private GlobalSDKApi sdk;

    public AdPluginInitTask(Context context, GlobalSDKApi sdk) {
        super(TASK_NAME);
        this.context = context;
        this.sdk = sdk;
    }

    @Override
    public void execute() {
        // The ad parameters are read when the task executes, not when it is built, so they reflect
        // whatever config has been loaded by then.
        sdk.initAdSdk(context, ConfigManager.getInstance().getAdParams());
    }

}
