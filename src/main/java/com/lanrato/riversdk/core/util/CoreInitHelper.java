/*
 * Eager singleton whose init only logs, through NetworkUtils, whether a network is available. It
 * changes no state, so calling it again or out of order just logs again.
 */
package com.lanrato.riversdk.core.util;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtils;

/**
 * The core module's last init step, once settings, game info and locale are loaded.
 */
public class CoreInitHelper {

    public static final String TAG = "CoreInitHelper";

    private static final CoreInitHelper INSTANCE = new CoreInitHelper();

    public static CoreInitHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        LogHelper.i(TAG, "core ready, network available=" + NetworkUtils.isNetworkAvailable(context));
    }
}
