/*
 * Runs the global purchase path end to end under Robolectric. PurchaseManager.startPurchase
 * records a start of SDKLoginActivity carrying the purchase view class; the test builds that
 * activity, and GlobalPurchasePresenter then buys through BillingClient or PurchaseClient, each of
 * which pays only when its static paid flag is set. StubGameServer records the submit and callback
 * requests and the order states. The game callback appends each code and data map, and
 * awaitResults pumps the main looper until the expected count arrives. Orders the server did not
 * confirm stay in GlobalPurchaseDao until ResupplyManager retries them.
 */
package com.lanrato.riversdk.global.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.gaa.sdk.iap.PurchaseClient;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseResult;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.util.PurchaseCallbackWrapper;
import com.lanrato.riversdk.global.constant.GlobalConstants;
import com.lanrato.riversdk.global.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.global.purchase.presenter.GlobalPurchasePresenter;
import com.lanrato.riversdk.global.purchase.store.GlobalPurchaseDao;
import com.lanrato.riversdk.stubs.billing.StubPurchase;
import com.lanrato.riversdk.stubs.server.StubGameServer;
import com.lanrato.riversdk.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Purchases as the SDK joins them: PurchaseManager opens the purchase page in the SDK activity,
 * GlobalPurchasePresenter buys through the billing stand-ins and the server stand-in confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    private StubGameServer server;
    private Application app;
    private Activity game;
    /**
     * codes and results are appended together, so the same index gives a result's code and its
     * data.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Map<String, String>> results = new ArrayList<>();

    private final SDKCallback gameCallback = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> data) {
            codes.add(code);
            results.add(data);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ServerTestSupport.startServer();
        ConfigManager.getInstance().loadConfig(app, "com.lanrato.riversdk.core.config.SDKConfig");
        // ResupplyManager is given the presenter so that a resupply retries orders through the
        // same purchase code.
        PurchaseManager.init(app);
        ResupplyManager.getInstance().init(app, GlobalPurchasePresenter.getInstance());
        // The hide-error flag is static and one test sets it to true, so every setUp turns it back
        // off.
        PurchaseCallbackWrapper.setHideErrorDialog(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Both paid flags are static; clearing them keeps one test's payment from making a later
        // purchase succeed.
        BillingClient.setPaidForTest(false);
        PurchaseClient.setPaidForTest(false);
        server.stop();
    }

    private static PurchaseInfo order() {
        // Of these fields the tests read back only the product "gem_100" and the cpOrderId "cp-1"
        // from the results.
        return new PurchaseInfo("role-1", "Hero", "10", "s1", "gem_100", "cp-1", "", "note", 1);
    }

    /** What the SDK does for sqSDKInAppPurchase; returns the SDK activity hosting the page. */
    private Activity purchaseFromGame() {
        // The wrapped callback is registered under PURCHASE before the purchase starts, with the
        // game activity and Color.RED passed to the wrapper; both it and the direct argument lead
        // to gameCallback.
        SDKCallbackInstance.getInstance().putCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE,
                PurchaseCallbackWrapper.wrap(game, Color.RED, gameCallback));
        PurchaseManager.startPurchase(game, order(), gameCallback);

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The purchase page is named by class in the IVIEW_CLASS_PATH extra of the same
        // SDKLoginActivity used for login.
        assertEquals(GlobalConstants.PURCHASE_VIEW_CLASS, intent.getStringExtra("IVIEW_CLASS_PATH"));
        // The recorded intent is never launched by Robolectric, so the activity is built here, and
        // its setup starts the purchase.
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
    }

    private void awaitResults(int count) throws InterruptedException {
        // Waits up to 15 seconds and then asserts an exact count, so a missing result and an extra
        // one both fail.
        long end = System.currentTimeMillis() + 15000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, results.size());
    }

    /** A callback that adds whatever it is given to calls. */
    private static <T> PurchaseCallback<T> recorder(final List<Object> calls) {
        return new PurchaseCallback<T>() {
            @Override
            public void onSuccess(T result) {
                calls.add(result);
            }

            @Override
            public void onFailure(int code, String message) {
                calls.add(message);
            }

            @Override
            public void onError(int code, String message, Map<String, String> extra) {
                calls.add(message);
            }
        };
    }

    /**
     * Asserts nothing itself: it returns once the DAO is empty or after 15 seconds, and the caller
     * checks the DAO afterwards.
     */
    private static void awaitEmptyDao(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!GlobalPurchaseDao.getInstance().queryAll(app).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void hiddenErrorDialog_stillReportsFailure() throws Exception {
        // With the error dialog hidden and no paid flag set, the purchase must still report code 0
        // to the game while showing no AlertDialog.
        PurchaseCallbackWrapper.setHideErrorDialog(true);
        purchaseFromGame();
        awaitResults(1);

        assertEquals(0, (int) codes.get(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void paidPurchase_isSubmittedConfirmedAndReportedAsSuccess() throws Exception {
        BillingClient.setPaidForTest(true);
        Activity host = purchaseFromGame();
        awaitResults(1);

        // Code 1 reports success, and the data carries the server's orderId together with the
        // productId and cpOrderId from order().
        assertEquals(1, (int) codes.get(0));
        String orderId = results.get(0).get("orderId");
        assertEquals("gem_100", results.get(0).get("productId"));
        assertEquals("cp-1", results.get(0).get("cpOrderId"));
        assertEquals("paid", server.getOrderState(orderId));
        // The Google Play confirmation sends the same orderId and a non-empty purchase token,
        // after which the server marks the order paid.
        StubGameServer.Request confirm = server.lastRequest(StubGameServer.GOOGLE_PLAY_CALLBACK_PATH);
        assertEquals(orderId, confirm.param("orderId"));
        assertFalse(confirm.param("purchaseToken").isEmpty());
        assertTrue(GlobalPurchaseDao.getInstance().queryAll(app).isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A confirmed order leaves nothing in the DAO, shows no dialog and finishes the host
        // activity.
        assertTrue(host.isFinishing());
    }

    @Test
    public void unconfirmedOrder_staysInDaoAndIsResuppliedAndConsumed() throws Exception {
        BillingClient.setPaidForTest(true);
        // Only the next confirmation fails, with "500" and "busy": the game gets code 0, the order
        // stays "submitted" in the DAO and the purchase is not consumed.
        server.failNext(StubGameServer.GOOGLE_PLAY_CALLBACK_PATH, "500", "busy");
        purchaseFromGame();
        awaitResults(1);

        assertEquals(0, (int) codes.get(0));
        List<PurchaseResult> pending = GlobalPurchaseDao.getInstance().queryAll(app);
        assertEquals(1, pending.size());
        String orderId = pending.get(0).getStoreData().getOrderId();
        String token = pending.get(0).getStoreData().getPurchaseToken();
        assertEquals("submitted", server.getOrderState(orderId));
        assertFalse(StubPurchase.isConsumed(token));

        // The resupply sends the confirmation again; the second callback request succeeds, so the
        // order becomes paid, the DAO empties and the token is consumed.
        ResupplyManager.getInstance().checkResupply(game);
        awaitEmptyDao(app);

        assertTrue(GlobalPurchaseDao.getInstance().queryAll(app).isEmpty());
        assertEquals("paid", server.getOrderState(orderId));
        assertEquals(2, server.getRequests(StubGameServer.GOOGLE_PLAY_CALLBACK_PATH).size());
        assertTrue(StubPurchase.isConsumed(token));
    }

    @Test
    public void oneStoreStorePurchase_paidIsConfirmed() throws Exception {
        PurchaseClient.setPaidForTest(true);
        // Holds whichever answer arrives: a StorePurchaseResult on success, or a "failure"/"error"
        // string, which would make the cast below throw.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        GlobalPurchasePresenter.getInstance().purchaseStore(game, order(),
                new StorePurchaseData(PlatformInfo.Platform.ONESTORE, "gem_100"),
                new PurchaseCallback<StorePurchaseResult>() {
                    @Override
                    public void onSuccess(StorePurchaseResult result) {
                        outcome.set(result);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        outcome.set("failure " + message);
                    }

                    @Override
                    public void onError(int code, String message, Map<String, String> extra) {
                        outcome.set("error " + message);
                    }
                });
        ServerTestSupport.await(outcome);

        assertEquals("gem_100", ((StorePurchaseResult) outcome.get()).getProductId());
        StubGameServer.Request confirm = server.lastRequest(StubGameServer.ONE_STORE_CALLBACK_PATH);
        assertEquals("paid", server.getOrderState(confirm.param("orderId")));
        // The One Store path both submits the order and confirms it; the order id is taken from
        // the confirmation request.
        assertNotNull(server.lastRequest(StubGameServer.ONE_STORE_SUBMIT_PATH));
        assertTrue(GlobalPurchaseDao.getInstance().queryAll(app).isEmpty());
    }

    @Test
    public void unknownPlatform_callsNothing() throws Exception {
        final List<Object> calls = new ArrayList<>();
        PurchaseCallback<PurchaseResult> productCallback = recorder(calls);
        PurchaseCallback<StorePurchaseResult> storeCallback = recorder(calls);
        GlobalPurchasePresenter presenter = GlobalPurchasePresenter.getInstance();
        // A null platform is given to both purchase entry points; the pause and idle give any
        // background work time to run before nothing is asserted.
        presenter.purchaseProduct(game, order(), new PurchaseProductDetails("gem_100", null), productCallback);
        presenter.purchaseStore(game, order(), new StorePurchaseData(null, "gem_100"), storeCallback);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(calls.isEmpty());
        assertTrue(server.getRequests().isEmpty());
        // Without a platform no purchase parameters are built at all.
        assertTrue(presenter.buildPurchaseParams(app, order(), new StorePurchaseData(null, "gem_100")).isEmpty());
    }

    @Test
    public void getCallbackUrl_perPlatform() {
        GlobalPurchasePresenter presenter = GlobalPurchasePresenter.getInstance();
        // The store address is fixed apart from the port, which comes from StubGameServer; a null
        // platform falls back to the Google Play callback.
        String store = "https://gstore.example.test:" + server.getPort() + "/";
        assertEquals(store + "google_play/callback", presenter.getCallbackUrl(PlatformInfo.Platform.GOOGLEPLAY));
        assertEquals(store + "one_store/callback_v5", presenter.getCallbackUrl(PlatformInfo.Platform.ONESTORE));
        assertEquals(store + "google_play/callback", presenter.getCallbackUrl(null));
    }
}
