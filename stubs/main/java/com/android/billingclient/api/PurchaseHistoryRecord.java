/*
 * Stand-in for Play Billing's PurchaseHistoryRecord (com.android.billingclient.api): one entry of
 * the purchase history, kept as the purchase's JSON and signature.
 */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
