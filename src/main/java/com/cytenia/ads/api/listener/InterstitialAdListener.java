/*
 * Game-side interstitial callbacks: shown, closed, or failed with a code.
 */
package com.cytenia.ads.api.listener;

public interface InterstitialAdListener {
    void onAdShow();

    void onAdClose();

    void onAdError(int errorCode, String errorMsg);
}
