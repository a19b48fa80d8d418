package com.cytenia.googleiap.api.listener;

/**
 * The outcome of BillingManager.init's connection to Google Play.
 */
public interface OnStartSetupFinishedListener {

    void onSetupSuccess();

    /** Google Play refused the connection with this BillingResponseCode. */
    void onSetupFail(int responseCode);

    /** The connection to Google Play was lost. */
    void onSetupError();
}
