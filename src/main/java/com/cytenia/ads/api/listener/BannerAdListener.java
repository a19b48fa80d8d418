/*
 * Banner callbacks the game receives, forwarded by BannerAdManager.
 */
package com.cytenia.ads.api.listener;

public interface BannerAdListener {
    void onAdShow();

    void onAdHide();

    void onAdError(int errorCode, String errorMsg);
}
