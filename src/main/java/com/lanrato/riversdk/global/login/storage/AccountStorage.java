/*
 * Keeps name-and-password logins in the app's shared preferences under three keys: the last
 * account, its password, and a JSON list of account/password pairs, newest first. saveLastAccount
 * has to run before saveLastPassword, because the password call reads the stored account to decide
 * which pair moves to the top of the list. deleteAccount takes an account out of the list and
 * clears the last pair when it matches. The list is read, changed and rewritten inside
 * synchronized methods of the one instance, so two such updates do not interleave.
 */
package com.lanrato.riversdk.global.login.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.model.BasePrefKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The accounts logged in with name and password on this device, in "riversdk_prefs": the last one
 * (filled in on the login screen) and the list, newest first, offered by its saved-account popup.
 */
public class AccountStorage {

    public static final String TAG = "AccountStorage";

    private static final String LAST_ACCOUNT_KEY = "PREF_LAST_ACCOUNT";
    private static final String LAST_PASSWORD_KEY = "PREF_LAST_PASSWORD";
    /** JSON array of {"account":..,"password":..}. */
    private static final String ACCOUNT_LIST_KEY = "PREF_ACCOUNT_LIST";

    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * object.
     */
    private static volatile AccountStorage instance;

    private AccountStorage() {
    }

    public static AccountStorage getInstance() {
        // Fast path without the lock; the second check under the lock stops two racing threads
        // from each creating an instance.
        if (instance == null) {
            synchronized (AccountStorage.class) {
                if (instance == null) {
                    instance = new AccountStorage();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the application context, so every method reads the same preferences file whatever
     * Context is passed in.
     */
    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getLastAccount(Context context) {
        // Gives "" when nothing was ever saved, so callers need no null check.
        return prefs(context).getString(LAST_ACCOUNT_KEY, "");
    }

    public String getLastPassword(Context context) {
        return prefs(context).getString(LAST_PASSWORD_KEY, "");
    }

    public void saveLastAccount(Context context, String account) {
        prefs(context).edit().putString(LAST_ACCOUNT_KEY, account).apply();
    }

    /**
     * Saves the last account's password; with the account saved before it, the pair goes to the
     * top of the list (an empty account, as on clearing, leaves the list alone).
     */
    public synchronized void saveLastPassword(Context context, String password) {
        prefs(context).edit().putString(LAST_PASSWORD_KEY, password).apply();
        // Reads the account written by saveLastAccount, so the password is paired with whatever
        // account was saved last.
        String account = getLastAccount(context);
        // With no account, the password is still stored but the list is left as it was.
        if (StringUtils.isEmpty(account)) {
            return;
        }
        ArrayList<AccountInfo> list = getAccountList(context);
        // Drops older entries for the same account so it appears once; for example, with the list
        // [b, a], saving a gives [a, b].
        removeFrom(list, account);
        list.add(0, new AccountInfo(account, password));
        saveAccountList(context, list);
    }

    public synchronized ArrayList<AccountInfo> getAccountList(Context context) {
        ArrayList<AccountInfo> list = new ArrayList<>();
        String json = prefs(context).getString(ACCOUNT_LIST_KEY, "");
        // A missing or empty value means no saved accounts, not an error.
        if (StringUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString gives "" for a missing field, so a partial entry still yields an
                // AccountInfo.
                list.add(new AccountInfo(item.optString("account"), item.optString("password")));
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "bad account list: " + e.getMessage());
        }
        return list;
    }

    /**
     * Removes the account from the list, and as the last account with its password, so it is
     * not filled in again.
     */
    public synchronized void deleteAccount(Context context, String account) {
        ArrayList<AccountInfo> list = getAccountList(context);
        removeFrom(list, account);
        saveAccountList(context, list);
        // The last pair is cleared only when it belongs to the deleted account; a different last
        // account stays filled in.
        if (StringUtils.isEqual(account, getLastAccount(context))) {
            prefs(context).edit().remove(LAST_ACCOUNT_KEY).remove(LAST_PASSWORD_KEY).apply();
        }
    }

    private static void removeFrom(ArrayList<AccountInfo> list, String account) {
        // Walks backwards so removing an item does not shift the indexes still to be visited;
        // every matching entry is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (StringUtils.isEqual(account, list.get(i).getAccount())) {
                list.remove(i);
            }
        }
    }

    private void saveAccountList(Context context, ArrayList<AccountInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AccountInfo info : list) {
                array.put(new JSONObject().put("account", info.getAccount()).put("password", info.getPassword()));
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "account list not saved: " + e.getMessage());
            // Returns without writing, so a failed conversion leaves the stored list unchanged.
            return;
        }
        // apply() writes asynchronously; the next read through the same preferences object already
        // sees the new value.
        prefs(context).edit().putString(ACCOUNT_LIST_KEY, array.toString()).apply();
    }
}
