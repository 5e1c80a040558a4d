/*
 * Runs an in-app purchase in stages: the purchase page opens inside SDKLoginActivity, and a
 * purchaseProduct or purchaseStore method builds the order fields. pay then posts the order to the
 * game server's submit URL and, once ORDER_ID comes back, launches the Google Play or OneStore
 * flow. A paid answer stores the store's token, order id, JSON and signature in the same
 * StorePurchaseData, and confirm hands it to GlobalPurchasePresenter. init must run first, because
 * pay and consume use the two static store clients. The role saved by updateRoleInfo is shared
 * static state that fills orders with no PurchaseInfo.
 */
package com.lanrato.riversdk.global.purchase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.ForwardingCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.global.constant.GlobalConstants;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.purchase.presenter.GlobalPurchasePresenter;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * Google Play and OneStore purchases: an order is created on the game server, paid at the store,
 * kept until the server confirms it, and confirmed through the presenter's callback URL.
 */
public class PurchaseManager {

    public static final String TAG = "PurchaseManager";

    /** Settings key of the store the game is published on (a PlatformInfo.Platform name in any case); GOOGLEPLAY when absent. */
    public static final String PLATFORM_KEY = "RiverSDK.PublishPlatform";

    /**
     * Both clients stay null until init runs.
     */
    private static BillingClient googlePlayClient;
    private static PurchaseClient oneStoreClient;

    /**
     * Volatile because updateRoleInfo writes these and buildParams may read them on another
     * thread; all three are "" until a role is reported.
     */
    private static volatile String serverCode = "";
    private static volatile String roleId = "";
    private static volatile String roleName = "";

    public static void init(Context context) {
        LogHelper.d(TAG, "init");
        // Built from the application context, so the static clients do not hold on to the calling
        // Activity.
        googlePlayClient = new BillingClient(context.getApplicationContext());
        oneStoreClient = new PurchaseClient(context.getApplicationContext());
    }

    /**
     * The role last reported by the game; an order without its own role is made for it.
     */
    public static void updateRoleInfo(Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "updateRoleInfo serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        // Only the latest role is kept; each call overwrites the one before it.
        PurchaseManager.serverCode = serverCode;
        PurchaseManager.roleId = roleId;
        PurchaseManager.roleName = roleName;
    }

    /**
     * Opens the purchase page for a game's order; its result goes to the PURCHASE callback.
     */
    public static void startPurchase(Activity activity, PurchaseInfo info, SDKCallback callback) {
        LogHelper.d(TAG, "startPurchase info=" + info + " callback=" + callback);
        // false marks the order as a game order, not one chosen on the web store page.
        openPurchaseView(activity, info, false);
    }

    /**
     * Opens the purchase page for an order chosen on the web store page.
     */
    public static void startStorePurchase(Activity activity, PurchaseInfo info) {
        LogHelper.d(TAG, "startStorePurchase info=" + info);
        openPurchaseView(activity, info, true);
    }

    private static void openPurchaseView(Activity activity, PurchaseInfo info, boolean storePurchase) {
        DataBundle settings = ConfigManager.getInstance().getConfig();
        // The purchase page is hosted by SDKLoginActivity, which receives the view class to show
        // in the IVIEW_CLASS_PATH extra.
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra("IVIEW_CLASS_PATH", GlobalConstants.PURCHASE_VIEW_CLASS);
        intent.putExtra(PurchaseView.EXTRA_PURCHASE_INFO, info);
        // Upper-cased to match the enum names; for example, a setting of "onestore" is passed as
        // "ONESTORE", and a missing setting gives "GOOGLEPLAY".
        intent.putExtra(PurchaseView.EXTRA_PLATFORM,
                settings.getStringData(PLATFORM_KEY, PlatformInfo.Platform.GOOGLEPLAY.name()).toUpperCase(Locale.ROOT));
        intent.putExtra(PurchaseView.EXTRA_STORE_PURCHASE, storePurchase);
        activity.startActivity(intent);
    }

    public static void purchaseProductGooglePlay(Activity activity, PurchaseInfo info, PurchaseProductDetails details,
                                                 final Callback<String> callback) {
        // A new data object that holds only the store and product; the order id and payment fields
        // are filled in later in the flow.
        StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY, details.getProductId());
        // The caller's String callback is adapted, so on success it receives data.toJson() instead
        // of the data object.
        pay(PlatformInfo.Platform.GOOGLEPLAY, activity, info, details, data, buildGooglePlayParams(info, data),
                toStringCallback(callback));
    }

    public static void purchaseProductOneStore(Activity activity, PurchaseInfo info, PurchaseProductDetails details,
                                               final Callback<String> callback) {
        StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.ONESTORE, details.getProductId());
        // Calls buildParams with info, so the role comes from the order; buildOneStoreParams would
        // use the last reported role.
        pay(PlatformInfo.Platform.ONESTORE, activity, info, details, data,
                buildParams(info, data, GlobalUrlConstants.ONE_STORE_SUBMIT_PATH), toStringCallback(callback));
    }

    public static void purchaseStoreGooglePlay(Activity activity, PurchaseInfo info, StorePurchaseData data,
                                               Callback<StorePurchaseData> callback) {
        // details is null here and is passed on as null to the presenter's buildPurchaseResult in
        // confirm.
        pay(PlatformInfo.Platform.GOOGLEPLAY, activity, info, null, data, buildGooglePlayParams(info, data), callback);
    }

    public static void purchaseStoreOneStore(Activity activity, StorePurchaseData data,
                                             Callback<StorePurchaseData> callback) {
        // With info null, buildParams fills serverId, roleId and roleName from the last
        // updateRoleInfo call.
        pay(PlatformInfo.Platform.ONESTORE, activity, null, null, data, buildOneStoreParams(data), callback);
    }

    /**
     * Order and purchase fields for Google Play, with "url" the order-creating (submit) URL.
     */
    public static Map<String, String> buildGooglePlayParams(PurchaseInfo info, StorePurchaseData data) {
        return buildParams(info, data, GlobalUrlConstants.GOOGLE_PLAY_SUBMIT_PATH);
    }

    /**
     * Order and purchase fields for OneStore (the role is the last one reported), with "url" the
     * order-creating (submit) URL.
     */
    public static Map<String, String> buildOneStoreParams(StorePurchaseData data) {
        return buildParams(null, data, GlobalUrlConstants.ONE_STORE_SUBMIT_PATH);
    }

    private static Map<String, String> buildParams(PurchaseInfo info, StorePurchaseData data, String submitPath) {
        DataBundle settings = ConfigManager.getInstance().getConfig();
        String gameCode = settings.getStringData("GAMECODE");
        String uid = GameInfoManager.getInstance().getUid();
        String loginToken = GameInfoManager.getInstance().getLoginToken();
        // A null order id becomes "", so neither the orderId field nor the sign string contains
        // "null".
        String orderId = data.getOrderId() == null ? "" : data.getOrderId();
        String timeStamp = ActivityUtils.getTimeStamp();

        RequestEntity params = new RequestEntity();
        // "url" only carries the endpoint; submitOrder removes it before sending, so it never goes
        // out as a request field.
        params.put("url", GlobalUrlConstants.getStoreUrl() + submitPath);
        params.put("gameId", settings.getStringData("PRODUCTID"));
        params.put("gameCode", gameCode);
        params.put("uid", uid);
        params.put("loginToken", loginToken);
        params.put("productId", data.getProductId());
        params.put("platform", data.getPlatform().name());
        params.put("orderId", orderId);
        params.put("timeStamp", timeStamp);
        // The server joins the same fields in the same order to check the sign.
        params.put("sign", SignUtils.sign(uid + loginToken + gameCode + data.getProductId() + orderId + timeStamp
                + settings.getStringData("SECRETKEY")));
        // A game order supplies its own role and order fields; without one, only the last reported
        // role is sent and the cp fields are left out.
        if (info != null) {
            params.put("serverId", info.getServerId());
            params.put("roleId", info.getRoleId());
            params.put("roleName", info.getRoleName());
            params.put("roleLevel", info.getRoleLevel());
            params.put("cpOrderId", info.getCpOrderId());
            params.put("cpProductId", info.getCpProductId());
            params.put("remark", info.getRemark());
            params.put("purchaseType", String.valueOf(info.getPurchaseType()));
            // A null channel source is sent as "".
            params.put("channelSource", info.getChannelSource() == null ? "" : info.getChannelSource());
        } else {
            params.put("serverId", serverCode);
            params.put("roleId", roleId);
            params.put("roleName", roleName);
        }
        // The store's purchase fields are added only when data already carries a purchase token,
        // as it does after setPaid.
        if (data.getPurchaseToken() != null) {
            params.put("purchaseToken", data.getPurchaseToken());
            params.put("storeOrderId", data.getStoreOrderId());
            params.put("originalJson", data.getOriginalJson());
            params.put("signature", data.getSignature());
        }
        return params;
    }

    /**
     * Creates the order, then pays it at the store (GOOGLEPLAY or ONESTORE); an unpaid answer
     * reaches the callback as onFailure, a paid one is confirmed.
     */
    private static void pay(final PlatformInfo.Platform store, final Activity activity, final PurchaseInfo info,
                            final PurchaseProductDetails details, final StorePurchaseData data,
                            Map<String, String> params, final Callback<StorePurchaseData> callback) {
        // One local class implements both store listeners, so a single instance answers whichever
        // store was launched and can use this call's activity, info, details, data and callback.
        class StoreAnswer implements BillingClient.PurchasesUpdatedListener, PurchaseClient.PurchaseFlowListener {
            @Override
            public void onPurchasesUpdated(int responseCode, Purchase purchase) {
                if (responseCode == BillingClient.OK) {
                    paid(purchase.getPurchaseToken(), purchase.getOrderId(), purchase.getOriginalJson(),
                            purchase.getSignature());
                } else {
                    // Any code other than OK ends the purchase here with onFailure carrying that
                    // code, and confirm is never reached.
                    unpaid("google play", responseCode);
                }
            }

            @Override
            public void onPurchasesUpdated(int responseCode, PurchaseData purchase) {
                if (responseCode == PurchaseClient.OK) {
                    paid(purchase.getPurchaseToken(), purchase.getOrderId(), purchase.getOriginalJson(),
                            purchase.getSignature());
                } else {
                    unpaid("onestore", responseCode);
                }
            }

            private void unpaid(String storeName, int responseCode) {
                LogHelper.w(TAG, storeName + " unpaid code=" + responseCode);
                callback.onFailure(responseCode, "user cancelled");
            }

            private void paid(String purchaseToken, String storeOrderId, String originalJson, String signature) {
                // The store's answer goes into the same data object whose order id submitOrder
                // set, so confirm sends the order id and the payment together.
                data.setPaid(purchaseToken, storeOrderId, originalJson, signature);
                confirm(activity, info, details, data, callback);
            }
        }
        // The store flow starts only inside submitOrder's success, because it needs the order id
        // the server has just returned.
        submitOrder(params, data, callback, new Runnable() {
            @Override
            public void run() {
                // Any store other than ONESTORE goes to Google Play.
                if (store == PlatformInfo.Platform.ONESTORE) {
                    oneStoreClient.launchPurchaseFlow(activity, data.getProductId(), data.getOrderId(),
                            new StoreAnswer());
                } else {
                    googlePlayClient.launchBillingFlow(activity, data.getProductId(), data.getOrderId(),
                            new StoreAnswer());
                }
            }
        });
    }

    /**
     * Creates the order on the game server (params' "url"), keeps its "ORDER_ID" in data, then
     * runs pay.
     */
    private static void submitOrder(Map<String, String> params, final StorePurchaseData data,
                                    final Callback<StorePurchaseData> callback, final Runnable pay) {
        // remove() changes the caller's map: after this call the map has no "url", so passing the
        // same map again would give a null URL.
        String url = params.remove("url");
        RequestEntity entity = new RequestEntity();
        entity.putAll(params);
        HttpClient.getInstance().sendRequest(url, entity, new ForwardingCallback<JSONObject>(callback) {
            @Override
            public void onSuccess(int code, JSONObject reply) {
                // optString gives "" when ORDER_ID is missing, and the store flow still starts
                // with that empty id.
                data.setOrderId(reply.optString("ORDER_ID"));
                LogHelper.i(TAG, "order created orderId=" + data.getOrderId());
                pay.run();
            }
        });
    }

    /**
     * Hands the paid order to the presenter, which keeps it until the server confirms it.
     */
    private static void confirm(Activity activity, PurchaseInfo info, PurchaseProductDetails details,
                                final StorePurchaseData data, final Callback<StorePurchaseData> callback) {
        GlobalPurchasePresenter presenter = GlobalPurchasePresenter.getInstance();
        // The JSON of the paid data is what gets confirmed; info and details may be null for
        // store-page orders.
        presenter.confirmOrder(activity, presenter.buildPurchaseResult(data.toJson(), info, details),
                new ForwardingCallback<String>(callback) {
                    @Override
                    public void onSuccess(int code, String result) {
                        // The caller receives the paid data object, not the presenter's result
                        // string.
                        callback.onSuccess(code, data);
                    }
                });
    }

    /**
     * Consumes a purchase the server confirmed at its store, so the product can be bought again.
     */
    public static void consume(StorePurchaseData data) {
        // The client is chosen by the platform recorded in the purchase, not by the
        // publish-platform setting.
        if (data.getPlatform() == PlatformInfo.Platform.ONESTORE) {
            oneStoreClient.consumeAsync(data.getPurchaseToken());
        } else {
            googlePlayClient.consumeAsync(data.getPurchaseToken());
        }
    }

    /**
     * Only success is rewritten, to data.toJson(); every other call goes through
     * ForwardingCallback to the wrapped callback.
     */
    private static Callback<StorePurchaseData> toStringCallback(final Callback<String> callback) {
        return new ForwardingCallback<StorePurchaseData>(callback) {
            @Override
            public void onSuccess(int code, StorePurchaseData data) {
                callback.onSuccess(code, data.toJson());
            }
        };
    }
}
