package com.cytenia.googleiap.api;

import com.android.billingclient.api.Purchase;

/**
 * One Google Play purchase as the SDK hands it to the game.
 */
public class PurchaseInfo {
    private final Purchase purchase;

    public PurchaseInfo(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{" + purchase + "}";
    }
}
