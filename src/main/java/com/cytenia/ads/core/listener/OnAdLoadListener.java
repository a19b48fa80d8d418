package com.cytenia.ads.core.listener;

/**
 * Result of one ad unit load.
 */
public interface OnAdLoadListener {
    void onAdLoaded();

    void onAdError(String unitId, int errorCode, String msg);
}
