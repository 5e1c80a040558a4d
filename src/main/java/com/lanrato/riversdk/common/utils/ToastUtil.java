/*
 * Shows short toasts through TaskExecutor.runOnUiThread, so they can be requested from any thread.
 * A resource name is resolved to its string first, on the calling thread.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread.
 */
public class ToastUtil {

    public static void toastByData(final Context context, final String text) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the string resource with this name.
     */
    public static void toastByResName(Context context, String resName) {
        toastByData(context, ResourceUtils.getString(context, resName));
    }
}
