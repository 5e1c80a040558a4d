/*
 * Holds a paid purchase as the raw store JSON together with the game's order. The constructor
 * parses that JSON into a StorePurchaseData once, so getStoreData returns the same parsed object
 * on every call.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * A paid purchase: the store data (as the JSON of StorePurchaseData) and the order the game asked
 * for.
 */
public class PurchaseResult {

    private final String data;
    private final PurchaseInfo purchaseInfo;
    private final StorePurchaseData storeData;

    public PurchaseResult(String data, PurchaseInfo purchaseInfo) {
        this.data = data;
        this.purchaseInfo = purchaseInfo;
        // Parsing happens at construction, so data that Gson cannot read makes the constructor
        // throw, and null data leaves storeData null.
        this.storeData = StorePurchaseData.fromJson(data);
    }

    public String getData() {
        return data;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public StorePurchaseData getStoreData() {
        return storeData;
    }

    @Override
    public String toString() {
        return "PurchaseResult{data=" + data + ", purchaseInfo=" + purchaseInfo + "}";
    }
}
