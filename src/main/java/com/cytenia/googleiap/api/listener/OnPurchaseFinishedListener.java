package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.PurchaseInfo;

/**
 * The outcome of one billing flow.
 */
public interface OnPurchaseFinishedListener {

    /** Paid; already counted, and verified when auto-verify is on. */
    void onPurchaseCompleted(int responseCode, PurchaseInfo purchaseInfo);

    /** Accepted, but the payment is still outstanding: nothing may be delivered yet. */
    void onPurchasePending(int responseCode, PurchaseInfo purchaseInfo);

    void onPurchaseCanceled();

    /** Google Play refused the purchase with this BillingResponseCode (e.g. ITEM_ALREADY_OWNED). */
    void onPurchaseFailed(int responseCode);

    /** The flow could not start or Google Play answered without purchases. */
    void onPurchaseError(String msg);
}
