/*
 * Shows the payment screen: it binds the shared GlobalPurchasePresenter, inflates a layout with an
 * animated loading image, and starts the inherited purchase flow as soon as it is created.
 */
package com.lanrato.riversdk.global.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.global.purchase.presenter.GlobalPurchasePresenter;

/**
 * @desc 支付界面
 */
public class GlobalPurchaseView extends PurchaseView {
    public static final String TAG = "GlobalPurchaseView";

    public GlobalPurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        this.presenter = GlobalPurchasePresenter.getInstance();
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        initView(activity);
        // The layout is inflated first, so the loading animation is already running when the
        // purchase begins.
        purchase(activity);
    }

    private void initView(Activity activity) {
        int layoutId = ResourceUtils.getLayoutId(activity, "g1_sdk_activity_googlepay");
        inflate(activity, layoutId, this);

        ImageView loadingIv = findViewById(ResourceUtils.getResourceId(activity, "iv_pay_loading"));
        showAnim(loadingIv);
    }
}
