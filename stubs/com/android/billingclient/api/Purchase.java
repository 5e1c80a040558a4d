/*
 * Stand-in for a Google Play billing purchase: the fields the SDK reads. Made only by the
 * BillingClient stand-in when a test has set it to answer paid.
 */
package com.android.billingclient.api;

import com.lanrato.riversdk.stubs.billing.StubPurchase;

public class Purchase extends StubPurchase {

    /**
     * Package-private here, while Google Play's Purchase is built from the purchase JSON and its
     * signature.
     */
    Purchase(String orderId, String purchaseToken, String productId, String accountId) {
        super(orderId, purchaseToken, productId, accountId);
    }
}
