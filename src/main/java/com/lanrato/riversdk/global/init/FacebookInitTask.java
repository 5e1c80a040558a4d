/*
 * Task that only forwards the context it was built with to GlobalSDKApi.facebookInit when it runs.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.task.Task;
import com.lanrato.riversdk.global.GlobalSDKApi;

/**
 * 初始化fb相关
 */
public class FacebookInitTask extends Task {

    private static final String TASK_NAME = "FacebookInitTask";

    private Context context;
    private GlobalSDKApi sdk;

    public FacebookInitTask(Context context, GlobalSDKApi sdk) {
        super(TASK_NAME);
        this.context = context;
        this.sdk = sdk;
    }

    @Override
    public void execute() {
        sdk.facebookInit(context);
    }
}
