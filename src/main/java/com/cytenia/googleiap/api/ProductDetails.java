package com.cytenia.googleiap.api;

import com.android.billingclient.api.SkuDetails;

/**
 * A catalogue product (its id in the SDK settings) with the details Google Play gave for it.
 */
public class ProductDetails {
    private final String productId;
    private final SkuDetails skuDetails;

    public ProductDetails(String productId, SkuDetails skuDetails) {
        this.productId = productId;
        this.skuDetails = skuDetails;
    }

    public String getProductId() {
        return productId;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", " + skuDetails + "}";
    }
}
