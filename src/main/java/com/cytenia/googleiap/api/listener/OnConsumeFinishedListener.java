package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.PurchaseInfo;

/**
 * The outcome of consuming one purchase.
 */
public interface OnConsumeFinishedListener {

    void onConsumeSuccess(PurchaseInfo purchaseInfo);

    void onConsumeFail(int responseCode, PurchaseInfo purchaseInfo);

    /** The purchase's token was consumed before. */
    void onRepeatConsume(PurchaseInfo purchaseInfo);
}
