/*
 * Runs the base SDK start-up for the application context first, then turns on debug handling under
 * the global SDK log tag.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.core.base.BaseSDKApplication;
import com.lanrato.riversdk.global.constant.GlobalConstants;

public class GlobalSDKApplication extends BaseSDKApplication {

    public static final String TAG = "GlobalSDKApplication";

    @Override
    public void onCreate(final Context applicationContext) {
        super.onCreate(applicationContext);

        initDebug(applicationContext, GlobalConstants.SDK_TAG);
    }
}
