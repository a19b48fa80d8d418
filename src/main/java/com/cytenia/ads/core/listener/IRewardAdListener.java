/*
 * Events of one rewarded ad; onAdReward is its own event, apart from onAdClose.
 */
package com.cytenia.ads.core.listener;

public interface IRewardAdListener {
    void onAdShow();

    void onAdShowError(int errorCode, String errorMsg);

    void onAdClick();

    void onAdClose();

    void onAdReward();
}
