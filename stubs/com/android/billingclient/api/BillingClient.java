/*
 * Stand-in for the Google Play billing client, with only the calls the SDK makes. It takes no
 * payment: every purchase answers USER_CANCELED (unpaid, user cancelled). Only a test's own call
 * to setPaidForTest(true) makes it answer OK with a made-up purchase. Consuming marks the purchase
 * consumed in StubPurchase's record.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.stubs.billing.StubPurchase;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private static final AtomicInteger ORDER_COUNTER = new AtomicInteger();
    private static volatile boolean paidForTest = false;

    /**
     * Answer of a purchase: OK with the purchase, or USER_CANCELED with null.
     */
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, Purchase purchase);
    }

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public BillingClient(Context context) {
    }

    /**
     * Answers on the main thread, as the store's purchase screen would on closing.
     */
    public void launchBillingFlow(Activity activity, final String productId, final String accountId,
                                  final PurchasesUpdatedListener listener) {
        // Opens no purchase screen and takes no payment, where Google Play's client shows its own
        // purchase screen; paidForTest is read here, so a later setPaidForTest leaves this flow's
        // answer as it is.
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPurchasesUpdated(OK, new Purchase("TEST." + ORDER_COUNTER.incrementAndGet(),
                            UUID.randomUUID().toString(), productId, accountId));
                } else {
                    listener.onPurchasesUpdated(USER_CANCELED, null);
                }
            }
        });
    }

    public void consumeAsync(String purchaseToken) {
        StubPurchase.consume(purchaseToken);
    }
}
