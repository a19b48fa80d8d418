/*
 * Events of one interstitial ad: shown, show failed, clicked, closed.
 */
package com.cytenia.ads.core.listener;

public interface IInterstitialAdListener {
    void onAdShow();

    void onAdShowFailed(int errorCode, String errorMsg);

    void onAdClick();

    void onAdClose();
}
