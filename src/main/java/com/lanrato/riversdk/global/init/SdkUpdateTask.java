/*
 * Task that checks for an SDK update unless the config turns the check off. It reads
 * RiverSDK.CloseUpdate and logs the value. If the value is false, it calls
 * UpdateHelper.checkUpdate with a passport-based URL and three dialog strings taken from
 * resources.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.task.Task;
import com.lanrato.riversdk.core.util.UpdateHelper;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;

/**
 * 版本升级
 */
public class SdkUpdateTask extends Task {

    private static final String TASK_NAME = "SDKUpdateTask";

    private Context context;
    private GlobalSDKApi sdk;

    public SdkUpdateTask(Context context, GlobalSDKApi sdk) {
        super(TASK_NAME);
        this.context = context;
        this.sdk = sdk;
    }

    @Override
    public void execute() {
        // Uses the one-argument getBoolData, so the value for a missing key is whatever that
        // overload defaults to.
        boolean closeUpdate = ConfigManager.getInstance().getConfig().getBoolData("RiverSDK.CloseUpdate");
        LogHelper.d(TASK_NAME, "closeUpdate:" + closeUpdate);
        if (!closeUpdate) {
            // The check URL is the passport URL with "startup_login_cv" appended; the three texts
            // are looked up by resource name through ResourceUtils.
            UpdateHelper.checkUpdate(context, GlobalUrlConstants.getPassportUrl() + "startup_login_cv",
                    ResourceUtils.getString(context, "g1_sdk_update_dialog_text"),
                    ResourceUtils.getString(context, "g1_sdk_update_message"),
                    ResourceUtils.getString(context, "g1_sdk_update_btn_text"));
        }
    }
}
