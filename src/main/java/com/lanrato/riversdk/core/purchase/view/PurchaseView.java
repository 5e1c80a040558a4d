/*
 * Drives one purchase from an SDK activity. purchase reads the order, platform and mode from the
 * extras bundle and hands them to the presenter, and every presenter callback ends by finishing
 * the activity. A store-page purchase only logs its outcome. A game purchase reports status 1 or 0
 * with a string map to the game's PURCHASE callback, if one is registered, before finishing.
 * presenter must be set before purchase runs; showAnim only spins a loading image in the meantime.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.GameCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseResult;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * The page an SDK activity shows while a purchase runs. It buys the order in its extras through
 * the presenter, reports a game purchase to the PURCHASE callback and closes its activity.
 */
public class PurchaseView extends IView {

    public static final String TAG = "PurchaseView";

    /** Extras: the order (Serializable PurchaseInfo), the store (Platform name) and whether the
     * purchase came from the web store page. */
    public static final String EXTRA_PURCHASE_INFO = "purchase_info";
    public static final String EXTRA_PLATFORM = "purchase_platform";
    public static final String EXTRA_STORE_PURCHASE = "store_purchase";

    protected PurchasePresenter presenter;

    /**
     * Kept so purchase can read the extras later; the same bundle is also passed to the IView
     * constructor.
     */
    private final Bundle bundle;

    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        this.bundle = bundle;
    }

    public void purchase(final Activity activity) {
        // The order must have been stored with putSerializable under EXTRA_PURCHASE_INFO, and its
        // productId feeds both purchase paths.
        PurchaseInfo info = (PurchaseInfo) bundle.getSerializable(EXTRA_PURCHASE_INFO);
        // valueOf needs the exact name of a Platform constant. An unknown name throws
        // IllegalArgumentException and a missing extra throws NullPointerException, so this extra
        // is required.
        PlatformInfo.Platform platform = PlatformInfo.Platform.valueOf(bundle.getString(EXTRA_PLATFORM));
        LogHelper.i(TAG, "purchase platform=" + platform + " info=" + info);

        // A missing flag counts as false, so the game purchase below is the default path.
        if (bundle.getBoolean(EXTRA_STORE_PURCHASE, false)) {
            // A fresh StorePurchaseData carries only platform and product, and the presenter fills
            // in the rest.
            presenter.purchaseStore(activity, info, new StorePurchaseData(platform, info.getProductId()),
                    new PurchaseCallback<StorePurchaseResult>() {
                        @Override
                        public void onSuccess(StorePurchaseResult result) {
                            LogHelper.i(TAG, "store purchase paid productId=" + result.getProductId());
                            // Every outcome on this path finishes the activity without calling the
                            // game's PURCHASE callback.
                            activity.finish();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            LogHelper.w(TAG, "store purchase failed code=" + code + " msg=" + message);
                            activity.finish();
                        }

                        @Override
                        public void onError(int code, String message, Map<String, String> extra) {
                            LogHelper.e(TAG, "store purchase error code=" + code + " msg=" + message);
                            activity.finish();
                        }
                    });
            // Returning here keeps the game purchase from also starting.
            return;
        }

        presenter.purchaseProduct(activity, info, new PurchaseProductDetails(info.getProductId(), platform),
                new PurchaseCallback<PurchaseResult>() {
                    @Override
                    public void onSuccess(PurchaseResult result) {
                        // Example: a paid order with store productId "p1", order id "o1" and
                        // cpOrderId "c1" reports status 1 with {msg=success, productId=p1,
                        // orderId=o1, cpOrderId=c1}. productId and orderId come from the parsed
                        // store data; cpOrderId comes from the game's order.
                        Map<String, String> data = new HashMap<>();
                        data.put("msg", "success");
                        data.put("productId", result.getStoreData().getProductId());
                        data.put("orderId", result.getStoreData().getOrderId());
                        data.put("cpOrderId", result.getPurchaseInfo().getCpOrderId());
                        finishWithResult(activity, 1, data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        finishWithResult(activity, 0, failureData(code, message));
                    }

                    @Override
                    public void onError(int code, String message, Map<String, String> extra) {
                        // extra is added after msg and code, so an entry in extra with either key
                        // replaces that value.
                        Map<String, String> data = failureData(code, message);
                        data.putAll(extra);
                        finishWithResult(activity, 0, data);
                    }
                });
    }

    /**
     * Keeps a loading image turning while the purchase runs.
     */
    public void showAnim(ImageView imageView) {
        // The pivot sits at half the view's own width and height, so the image turns about its
        // centre.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn takes 1000 ms and repeats until the animation is cleared. The linear
        // interpolator keeps the speed constant.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);
    }

    /**
     * Builds the failure map used by both failure paths. For example, code 3 with message "x"
     * gives {msg=x, code=3}.
     */
    private static Map<String, String> failureData(int code, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("msg", message);
        data.put("code", String.valueOf(code));
        return data;
    }

    private void finishWithResult(Activity activity, int status, Map<String, String> data) {
        LogHelper.i(TAG, status, data);
        // The callback is looked up when the result arrives, so whichever callback is registered
        // at that moment receives it. With none registered the result is dropped, but the activity
        // still closes.
        GameCallback callback = SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        if (callback != null) {
            callback.onResult(status, data);
        }
        activity.finish();
    }
}
