package com.cytenia.ads.api.listener;

/**
 * Result of CyteNiaAds.init: the ad platform finished initializing, or none could be set up.
 */
public interface InitListener {
    void onFinish();

    void onFailed(String errorMsg);
}
