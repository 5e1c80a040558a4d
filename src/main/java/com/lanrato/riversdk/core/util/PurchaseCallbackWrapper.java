/*
 * Decorates an SDKCallback. Every result is logged, and any code other than SUCCESS shows its
 * "msg" entry in an OK dialog unless the static hide flag is set. The game's callback is always
 * called afterwards with the same code and data. The hide flag is shared by all wrappers and is
 * read when the result arrives, not at wrap time.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.Map;

/**
 * Wraps the game's purchase callback: a failed purchase also shows its message in a dialog whose
 * button has the given colour, unless the game's settings hide that dialog.
 */
public class PurchaseCallbackWrapper {

    public static final String TAG = "PurchaseCallbackWrapper";

    /** Status of a paid purchase; any other status is a failure. */
    public static final int SUCCESS = 1;

    private static volatile boolean hideErrorDialog = false;

    public static void setHideErrorDialog(boolean hide) {
        hideErrorDialog = hide;
    }

    public static SDKCallback wrap(final Activity activity, final int color, final SDKCallback callback) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                LogHelper.i(TAG, code, data);
                // The dialog is only posted to the UI thread here, so the game's callback may run
                // before it appears; null data gives a dialog with no message.
                if (code != SUCCESS && !hideErrorDialog) {
                    showErrorDialog(activity, color, data == null ? null : data.get("msg"));
                }
                callback.onResult(code, data);
            }
        };
    }

    private static void showErrorDialog(final Activity activity, final int color, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
                // getButton is called after show because the dialog's buttons exist only once it
                // is shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
            }
        });
    }
}
