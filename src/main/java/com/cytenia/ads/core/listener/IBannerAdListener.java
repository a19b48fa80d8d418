/*
 * Events an IBannerAd reports to the listener given to setAdListener.
 */
package com.cytenia.ads.core.listener;

public interface IBannerAdListener {
    void onAdShow();

    void onAdHide();

    void onAdFailed(int errorCode, String errorMsg);
}
