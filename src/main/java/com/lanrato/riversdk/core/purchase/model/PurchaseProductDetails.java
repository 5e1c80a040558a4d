/*
 * Pairs a product id with the store platform that should sell it, for the presenter's
 * purchaseProduct. PurchaseView builds it from the order's productId and the platform extra, and
 * both fields are final, so an instance never changes after construction.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * The product to buy and the store that sells it.
 */
public class PurchaseProductDetails {

    private final String productId;
    private final PlatformInfo.Platform platform;

    public PurchaseProductDetails(String productId, PlatformInfo.Platform platform) {
        this.productId = productId;
        this.platform = platform;
    }

    public String getProductId() {
        return productId;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{productId=" + productId + ", platform=" + platform + "}";
    }
}
