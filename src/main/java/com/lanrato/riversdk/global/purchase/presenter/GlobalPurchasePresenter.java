/*
 * Routes in-app purchases to Google Play or ONESTORE, choosing by the platform carried in the
 * product details or store data. Each store call goes to PurchaseManager, and its String or
 * StorePurchaseData callbacks are turned into the caller's PurchaseCallback. The single instance
 * is created lazily and sets the base presenter's purchaseDao to GlobalPurchaseDao. The class also
 * builds per-platform request and server callback parameters, picks the callback endpoint, opens
 * the FAQ page for support, and forwards consumption of a finished purchase.
 */
package com.lanrato.riversdk.global.purchase.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseResult;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.global.purchase.store.GlobalPurchaseDao;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;

import java.util.HashMap;
import java.util.Map;

/**
 * GP、ONESTORE支付操作具体实现类
 */
@RiverLogger
public class GlobalPurchasePresenter extends PurchasePresenter {
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check in getInstance also
     * sees a fully constructed presenter.
     */
    private static volatile GlobalPurchasePresenter INSTANCE;
    public static final String TAG = "GlobalPurchasePresenter";

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two racing first callers from each creating an
     * instance.
     */
    public static GlobalPurchasePresenter getInstance() {
        if (null == INSTANCE) {
            synchronized (GlobalPurchasePresenter.class) {
                if (null == INSTANCE) {
                    INSTANCE = new GlobalPurchasePresenter();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain one. purchaseDao is assigned after
     * super(), so the base presenter's DAO field holds the GlobalPurchaseDao singleton.
     */
    private GlobalPurchasePresenter() {
        super();
        purchaseDao = GlobalPurchaseDao.getInstance();
    }

    public void contactCS(Activity activity) {
        // Opens the FAQ page in the SDK web view, passing null for the third argument.
        WebViewLauncher.start(activity, WebViewLauncher.createIntent(activity, WebViewUtil.WebType.FAQ, null));
    }

    /**
     * Dispatches on details.getPlatform(). For a platform other than GOOGLEPLAY or ONESTORE,
     * nothing is started and callback gets no call.
     */
    public void purchaseProduct(final Activity activity, final PurchaseInfo info, final PurchaseProductDetails details,
                                final PurchaseCallback<PurchaseResult> callback) {
        if (details.getPlatform() == PlatformInfo.Platform.GOOGLEPLAY) {
            purchaseProductGooglePlay(activity, info, details, callback);
        } else if (details.getPlatform() == PlatformInfo.Platform.ONESTORE) {
            purchaseProductOneStore(activity, info, details, callback);
        }
    }

    private void purchaseProductGooglePlay(final Activity activity, final PurchaseInfo info,
                                           final PurchaseProductDetails details,
                                           final PurchaseCallback<PurchaseResult> callback) {
        // The store reports success as a raw String, which onSuccess turns into a PurchaseResult
        // through the inherited buildPurchaseResult, using the original info and details. Failures
        // pass through with the same reqId.
        PurchaseManager.purchaseProductGooglePlay(activity, info, details, new Callback<String>() {
            @Override
            public void onSuccess(int reqId, String data) {
                callback.onSuccess(buildPurchaseResult(data, info, details));
            }

            @Override
            public void onFailure(int reqId, String error) {
                callback.onFailure(reqId, error);
            }

            @Override
            public void onError(int reqId, String error) {
                // The store callback carries no extra fields, so a new empty map fills the third
                // argument of PurchaseCallback.onError.
                callback.onError(reqId, error, new HashMap<String, String>());
            }
        });
    }

    private void purchaseProductOneStore(final Activity activity, final PurchaseInfo info,
                                         final PurchaseProductDetails details,
                                         final PurchaseCallback<PurchaseResult> callback) {
        // Same adaptation as the Google Play path; only the PurchaseManager entry point differs.
        PurchaseManager.purchaseProductOneStore(activity, info, details, new Callback<String>() {
            @Override
            public void onSuccess(int reqId, String data) {
                callback.onSuccess(buildPurchaseResult(data, info, details));
            }

            @Override
            public void onFailure(int reqId, String error) {
                callback.onFailure(reqId, error);
            }

            @Override
            public void onError(int reqId, String error) {
                callback.onError(reqId, error, new HashMap<String, String>());
            }
        });
    }

    /**
     * Same platform dispatch as purchaseProduct, but for StorePurchaseData; other platforms again
     * get no callback.
     */
    public void purchaseStore(final Activity activity, final PurchaseInfo info, final StorePurchaseData data,
                              final PurchaseCallback<StorePurchaseResult> callback) {
        if (data.getPlatform() == PlatformInfo.Platform.GOOGLEPLAY) {
            purchaseStoreGooglePlay(activity, info, data, callback);
        } else if (data.getPlatform() == PlatformInfo.Platform.ONESTORE) {
            purchaseStoreOneStore(activity, info, data, callback);
        }
    }

    private void purchaseStoreGooglePlay(final Activity activity, final PurchaseInfo info, final StorePurchaseData data,
                                         final PurchaseCallback<StorePurchaseResult> callback) {
        // Here success yields a StorePurchaseData, and only its product id is copied into the
        // StorePurchaseResult handed to the caller.
        PurchaseManager.purchaseStoreGooglePlay(activity, info, data, new Callback<StorePurchaseData>() {
            @Override
            public void onSuccess(int reqId, StorePurchaseData data) {
                // The data read here is the callback's argument, which shadows the method
                // parameter of the same name.
                StorePurchaseResult result = new StorePurchaseResult();
                result.setProductId(data.getProductId());
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int reqId, String error) {
                callback.onFailure(reqId, error);
            }

            @Override
            public void onError(int reqId, String error) {
                callback.onError(reqId, error, new HashMap<String, String>());
            }
        });
    }

    private void purchaseStoreOneStore(final Activity activity, final PurchaseInfo info, final StorePurchaseData data,
                                       final PurchaseCallback<StorePurchaseResult> callback) {
        PurchaseManager.purchaseStoreOneStore(activity, data, new Callback<StorePurchaseData>() {
            @Override
            public void onSuccess(int reqId, StorePurchaseData data) {
                // Result handling matches purchaseStoreGooglePlay: only the product id is carried
                // over.
                StorePurchaseResult result = new StorePurchaseResult();
                result.setProductId(data.getProductId());
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int reqId, String error) {
                callback.onFailure(reqId, error);
            }

            @Override
            public void onError(int reqId, String error) {
                callback.onError(reqId, error, new HashMap<String, String>());
            }
        });
    }

    /**
     * Builds the request parameters with the platform's PurchaseManager builder: Google Play needs
     * info and data, ONESTORE only data. Any other platform gets a new RequestEntity, which the
     * return type shows is a Map<String, String>.
     */
    public Map<String, String> buildPurchaseParams(Context context, PurchaseInfo info, StorePurchaseData data) {
        if (data.getPlatform() == PlatformInfo.Platform.GOOGLEPLAY) {
            return PurchaseManager.buildGooglePlayParams(info, data);
        } else if (data.getPlatform() == PlatformInfo.Platform.ONESTORE) {
            return PurchaseManager.buildOneStoreParams(data);
        }

        return new RequestEntity();
    }

    /**
     * Only ONESTORE is matched explicitly, so every other value, GOOGLEPLAY or null alike, gets
     * the Google Play endpoint. For example, ONESTORE yields the store url directly followed by
     * one_store/callback_v5.
     */
    public String getCallbackUrl(PlatformInfo.Platform platform) {
        if (platform == PlatformInfo.Platform.ONESTORE) {
            return GlobalUrlConstants.getStoreUrl() + "one_store/callback_v5";
        } else {
            return GlobalUrlConstants.getStoreUrl() + "google_play/callback";
        }
    }

    /**
     * Uses the same builders as buildPurchaseParams but drops the url entry. For Google Play, the
     * PurchaseInfo comes from the inherited getPurchaseInfo(result).
     */
    public Map<String, String> buildCallbackParams(PurchaseResult result, StorePurchaseData data) {
        if (data.getPlatform() == PlatformInfo.Platform.GOOGLEPLAY) {
            Map<String, String> params = PurchaseManager.buildGooglePlayParams(getPurchaseInfo(result),
                                                                               data);
            // remove works only if the builder returns a modifiable map.
            params.remove("url");

            return params;
        } else if (data.getPlatform() == PlatformInfo.Platform.ONESTORE) {
            Map<String, String> params = PurchaseManager.buildOneStoreParams(data);
            params.remove("url");

            return params;
        }

        return new RequestEntity();
    }

    public void consumePurchase(StorePurchaseData data) {
        PurchaseManager.consume(data);
    }
}
