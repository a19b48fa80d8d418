package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.GooglePurchase;

/**
 * The backend's verdict on one purchase.
 */
public interface OnVerifyPurchaseListener {

    void onVerifyFinish(GooglePurchase purchase);

    /** The backend refused or could not be reached (-1). */
    void onVerifyError(int responseCode, String msg);
}
