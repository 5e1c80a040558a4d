package com.lanrato.riversdk.core.purchase.model;

/**
 * A paid purchase: the store data (as the JSON of StorePurchaseData), the order the game asked
 * for, and the product details when the purchase came from the game.
 */
public class PurchaseResult {

    private final String data;
    private final PurchaseInfo purchaseInfo;
    private final PurchaseProductDetails productDetails;
    private final StorePurchaseData storeData;

    public PurchaseResult(String data, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        this.data = data;
        this.purchaseInfo = purchaseInfo;
        this.productDetails = productDetails;
        this.storeData = StorePurchaseData.fromJson(data);
    }

    public String getData() {
        return data;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public StorePurchaseData getStoreData() {
        return storeData;
    }

    @Override
    public String toString() {
        return "PurchaseResult{data=" + data + ", purchaseInfo=" + purchaseInfo + "}";
    }
}
