/*
 * Defines the store purchase flow. A subclass implements the store-specific steps: buying,
 * building request and callback parameters, choosing the callback URL, and consuming. This base
 * class owns confirmation: confirmOrder saves the paid order in purchaseDao and then posts it to
 * the platform's callback URL. Only a success reply removes and consumes the order, so
 * getUnconfirmedOrders returns the orders still waiting, which ResupplyManager resends.
 * purchaseDao is never assigned here, so a subclass must set it before confirmOrder or
 * getUnconfirmedOrders runs.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.BasePurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseResult;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Purchases through a store. A subclass knows the stores; this base keeps paid orders in
 * purchaseDao and confirms them with the game server.
 */
public abstract class PurchasePresenter {

    public static final String TAG = "PurchasePresenter";

    protected BasePurchaseDao purchaseDao;

    protected PurchasePresenter() {
    }

    public abstract void contactCS(Activity activity);

    public abstract void purchaseProduct(Activity activity, PurchaseInfo info, PurchaseProductDetails details,
                                         PurchaseCallback<PurchaseResult> callback);

    public abstract void purchaseStore(Activity activity, PurchaseInfo info, StorePurchaseData data,
                                       PurchaseCallback<StorePurchaseResult> callback);

    public abstract Map<String, String> buildPurchaseParams(Context context, PurchaseInfo info, StorePurchaseData data);

    public abstract String getCallbackUrl(PlatformInfo.Platform platform);

    public abstract Map<String, String> buildCallbackParams(PurchaseResult result, StorePurchaseData data);

    /**
     * Consumes a confirmed purchase at its store, so the product can be bought again.
     */
    public abstract void consumePurchase(StorePurchaseData data);

    /**
     * Joins the store's answer (the JSON of StorePurchaseData) with the order it pays for.
     */
    public PurchaseResult buildPurchaseResult(String data, PurchaseInfo info, PurchaseProductDetails details) {
        // The base version ignores details; a subclass may override it to use them. Construction
        // parses data, so data must be StorePurchaseData JSON.
        return new PurchaseResult(data, info);
    }

    public PurchaseInfo getPurchaseInfo(PurchaseResult result) {
        return result.getPurchaseInfo();
    }

    /**
     * Keeps the paid order, then sends it to the store callback URL. When the server confirms it
     * ("result" 1) it leaves purchaseDao, is consumed and onSuccess gets the store data;
     * otherwise it stays for ResupplyManager to send again.
     */
    public void confirmOrder(final Context context, final PurchaseResult result, final Callback<String> callback) {
        // Parsed once so every callback below uses the same object. Its platform picks the URL and
        // its order id keys the delete.
        final StorePurchaseData data = result.getStoreData();
        // Saved before the request so that a failed or interrupted confirmation leaves the order
        // for a later resend. A resend from ResupplyManager comes back through here and saves it
        // again.
        purchaseDao.save(context, result);

        RequestEntity entity = new RequestEntity();
        entity.putAll(buildCallbackParams(result, data));
        HttpClient.getInstance().sendRequest(getCallbackUrl(data.getPlatform()), entity, new Callback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject reply) {
                LogHelper.i(TAG, "confirmOrder confirmed orderId=" + data.getOrderId());
                // The order leaves the dao before it is consumed and before the game is told, so a
                // later resupply check no longer finds it.
                purchaseDao.delete(context, data.getOrderId());
                consumePurchase(data);
                // The game's callback receives the raw store JSON string, not the parsed object.
                callback.onSuccess(code, result.getData());
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "confirmOrder refused orderId=" + data.getOrderId() + " msg=" + msg);
                // Neither this branch nor onError deletes anything, so the order stays saved for
                // ResupplyManager.
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.w(TAG, "confirmOrder error orderId=" + data.getOrderId() + " msg=" + msg);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Paid orders the server has not confirmed yet.
     */
    public List<PurchaseResult> getUnconfirmedOrders(Context context) {
        return purchaseDao.queryAll(context);
    }
}
