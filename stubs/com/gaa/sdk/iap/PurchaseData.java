/*
 * Stand-in for a OneStore purchase: the fields the SDK reads. Made only by the
 * PurchaseClient stand-in when a test has set it to answer paid.
 */
package com.gaa.sdk.iap;

import com.lanrato.riversdk.stubs.billing.StubPurchase;

public class PurchaseData extends StubPurchase {

    PurchaseData(String orderId, String purchaseToken, String productId, String accountId) {
        super(orderId, purchaseToken, productId, accountId);
    }
}
