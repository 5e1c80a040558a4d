/*
 * Carries only the product id of a store purchase started from the web store page; PurchaseView
 * logs it when that purchase succeeds.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * What a store purchase started from the web store page reports back.
 */
public class StorePurchaseResult {

    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
