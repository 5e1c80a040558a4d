/*
 * Keeps one process-wide instance that holds the presenter given to init. checkResupply passes
 * every order the presenter still holds as unconfirmed back to confirmOrder. Results go only to a
 * logging callback: success removes an order inside confirmOrder, and any other outcome leaves it
 * for the next check.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.LogCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;

/**
 * Sends paid orders whose confirmation did not reach the game server to the store callback URL
 * again, so the game still delivers them.
 */
public class ResupplyManager {

    public static final String TAG = "ResupplyManager";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ResupplyManager instance;

    private PurchasePresenter presenter;

    private ResupplyManager() {
    }

    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before checkResupply, which uses presenter without a null check. context is not
     * used.
     */
    public void init(Context context, PurchasePresenter presenter) {
        LogHelper.d(TAG, "init presenter=" + presenter);
        this.presenter = presenter;
    }

    /**
     * Re-sends every unconfirmed order; a confirmed one leaves the store, a refused one stays for
     * the next check.
     */
    public void checkResupply(Activity activity) {
        for (PurchaseResult result : presenter.getUnconfirmedOrders(activity)) {
            LogHelper.i(TAG, "checkResupply resend " + result);
            // confirmOrder saves each order again before resending it, then deletes it only on
            // success.
            presenter.confirmOrder(activity, result, new LogCallback<String>(TAG, "checkResupply"));
        }
    }
}
