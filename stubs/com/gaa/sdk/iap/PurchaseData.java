/*
 * Stand-in for a OneStore purchase: the fields the SDK reads. Made only by the
 * PurchaseClient stand-in when a test has set it to answer paid.
 */
package com.gaa.sdk.iap;

public class PurchaseData {

    private final String orderId;
    private final String purchaseToken;
    private final String productId;
    private final String accountId;

    PurchaseData(String orderId, String purchaseToken, String productId, String accountId) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.accountId = accountId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\""
                + purchaseToken + "\",\"accountId\":\"" + accountId + "\"}";
    }

    /** The stand-in signs nothing. */
    public String getSignature() {
        return "";
    }
}
