/*
 * Tracks one store order through its life and round-trips it through JSON with Gson. Platform and
 * product are fixed at construction, the server's order id arrives through setOrderId, and the
 * store's reply arrives through setPaid. PurchaseResult rebuilds the object from its data string
 * with fromJson. PurchasePresenter.confirmOrder then uses the platform to choose the callback URL
 * and the order id to delete the saved order.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.google.gson.Gson;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * One order at a store: the platform and product asked for, the order id the game server gave
 * it, and, once paid, what the store answered (token, store order id, receipt and signature).
 */
public class StorePurchaseData {

    /**
     * One shared Gson instance serves every call; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /**
     * Gson writes and reads these private fields under their own names. Renaming a field changes
     * its JSON key, and older JSON will no longer fill it.
     */
    private PlatformInfo.Platform platform;
    private String productId;
    private String orderId;
    private String purchaseToken;
    private String storeOrderId;
    private String originalJson;
    private String signature;

    public StorePurchaseData(PlatformInfo.Platform platform, String productId) {
        this.platform = platform;
        this.productId = productId;
    }

    /**
     * Reads the form written by toJson.
     */
    public static StorePurchaseData fromJson(String json) {
        // Gson returns null for null input, and fields missing from the JSON stay null.
        return GSON.fromJson(json, StorePurchaseData.class);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getStoreOrderId() {
        return storeOrderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Records the store's answer to a paid purchase.
     */
    public void setPaid(String purchaseToken, String storeOrderId, String originalJson, String signature) {
        // All four values are replaced together, so passing null for one of them clears it.
        this.purchaseToken = purchaseToken;
        this.storeOrderId = storeOrderId;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
