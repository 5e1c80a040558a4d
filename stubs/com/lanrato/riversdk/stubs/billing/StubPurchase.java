/*
 * Shared body of the store purchase stand-ins (Google Play's Purchase, OneStore's PurchaseData):
 * the fields the SDK reads. Made only by a store client stand-in a test has set to answer paid.
 * It also records which purchase tokens the stores were asked to consume.
 */
package com.lanrato.riversdk.stubs.billing;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StubPurchase {

    private static final Set<String> CONSUMED = ConcurrentHashMap.newKeySet();

    private final String orderId;
    private final String purchaseToken;
    private final String productId;
    private final String accountId;

    protected StubPurchase(String orderId, String purchaseToken, String productId, String accountId) {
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
        // Only these four fields, without the purchaseTime, purchaseState or packageName that
        // Google Play's purchase JSON carries.
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\""
                + purchaseToken + "\",\"accountId\":\"" + accountId + "\"}";
    }

    /** Called by the store clients' consumeAsync. */
    public static void consume(String purchaseToken) {
        CONSUMED.add(purchaseToken);
    }

    public static boolean isConsumed(String purchaseToken) {
        return CONSUMED.contains(purchaseToken);
    }

    /** The stand-in signs nothing. */
    public String getSignature() {
        return "";
    }
}
