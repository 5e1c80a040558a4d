/*
 * Gates the game on privacy consent. A lazily created singleton keeps an in-memory agreed flag
 * mirrored in SharedPreferences. showPrivacyDialog either reports acceptance at once or shows a
 * consent dialog whose decline opens a refusal dialog, and backing out of the refusal calls
 * showPrivacyDialog again. The loop therefore ends only in onAcceptPrivacy or onRefusePrivacy, and
 * a second preference chooses the full web dialog the first time and the short one afterward.
 */
package com.lanrato.riversdk.global.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.PermissionCallback;
import com.lanrato.riversdk.core.model.BasePrefKeys;
import com.lanrato.riversdk.global.login.view.GlobalPrivacyDialog;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.model.PrefKeys;
import com.lanrato.riversdk.global.privacy.PrivacyCallback;

/**
 * The privacy consent gate. Until the player accepts, each request shows a consent dialog: the
 * full web page the first time (GlobalWebPrivacyDialog), the short dialog with links after that
 * (GlobalPrivacyDialog). Closing or declining offers RefusePrivacyDialog, which either confirms the
 * refusal or goes back to the consent. Acceptance is remembered.
 */
public class PrivacyManager {

    public static final String TAG = "PrivacyManager";

    /**
     * volatile together with the double-checked lock in getInstance makes all threads see one
     * fully built instance.
     */
    private static volatile PrivacyManager instance;

    private volatile boolean agreed;

    private PrivacyManager() {
    }

    public static PrivacyManager getInstance() {
        if (instance == null) {
            synchronized (PrivacyManager.class) {
                if (instance == null) {
                    instance = new PrivacyManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Uses the application context so every Activity reads and writes the same preferences
        // file.
        return context.getApplicationContext().getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the saved consent.
     */
    public void init(Context context) {
        // Skipping init is tolerated, since showPrivacyDialog also reads the stored flag itself.
        agreed = prefs(context).getBoolean(PrefKeys.AGREEMENT_STATE_KEY, false);
        LogHelper.d(TAG, "init agreed=" + agreed);
    }

    /**
     * Reports onAcceptPrivacy at once when consent was given before, otherwise asks for it.
     */
    public void showPrivacyDialog(final Activity activity, final PrivacyCallback callback) {
        // Reading preferences as well as the flag covers consent stored before this instance
        // loaded it.
        if (agreed || prefs(activity).getBoolean(PrefKeys.AGREEMENT_STATE_KEY, false)) {
            agreed = true;
            callback.onAcceptPrivacy();
            return;
        }
        final boolean shownBefore = prefs(activity).getBoolean(PrefKeys.SHOW_PRIVACY_RULE_KEY, false);
        LogHelper.d(TAG, "showPrivacyDialog shownBefore=" + shownBefore);
        // A one-element array lets the listener, created before the dialog exists, reach the
        // dialog assigned just below.
        final Dialog[] shown = new Dialog[1];
        PermissionCallback listener = new PermissionCallback() {
            @Override
            public void onConfirm() {
                agreed = true;
                // apply() writes asynchronously; the in-memory flag set above is what lets a later
                // request in this process skip the dialog.
                prefs(activity).edit().putBoolean(PrefKeys.AGREEMENT_STATE_KEY, true).apply();
                callback.onAcceptPrivacy();
            }

            @Override
            public void onCancel() {
                // The web dialog's decline leaves it open; it goes before the refusal is offered.
                if (shown[0].isShowing()) {
                    shown[0].dismiss();
                }
                showRefuseDialog(activity, callback);
            }
        };
        shown[0] = shownBefore ? new GlobalPrivacyDialog(activity, listener) : new GlobalWebPrivacyDialog(activity, listener);
        shown[0].show();
        // Recorded right after the first show, so the next request, for example after backing out
        // of a refusal, gets the short GlobalPrivacyDialog.
        prefs(activity).edit().putBoolean(PrefKeys.SHOW_PRIVACY_RULE_KEY, true).apply();
    }

    private void showRefuseDialog(final Activity activity, final PrivacyCallback callback) {
        new RefusePrivacyDialog(activity, new PermissionCallback() {
            @Override
            public void onConfirm() {
                LogHelper.w(TAG, "privacy refused");
                // The refusal is not stored, so the next showPrivacyDialog asks again.
                callback.onRefusePrivacy();
            }

            @Override
            public void onCancel() {
                showPrivacyDialog(activity, callback);
            }
        }).show();
    }
}
