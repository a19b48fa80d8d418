package com.cytenia.googleiap.api;

/**
 * A purchase as the backend verified it.
 */
public class GooglePurchase {
    private final String productId;
    private final String purchaseToken;
    private final boolean validSubscription;

    public GooglePurchase(String productId, String purchaseToken, boolean validSubscription) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.validSubscription = validSubscription;
    }

    /** The product's id in the SDK settings (SkuCatalog), not its sku. */
    public String getProductId() {
        return productId;
    }

    /** True only for a subscription the backend holds valid. */
    public boolean isValidSubscription() {
        return validSubscription;
    }

    @Override
    public String toString() {
        return "GooglePurchase{productId=" + productId + ", purchaseToken=" + purchaseToken
                + ", validSubscription=" + validSubscription + "}";
    }
}
