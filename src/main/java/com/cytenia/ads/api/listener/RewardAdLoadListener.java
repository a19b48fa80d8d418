package com.cytenia.ads.api.listener;

/**
 * Load results of the rewarded video units.
 */
public interface RewardAdLoadListener {
    void onRewardAdReady();

    void onRewardAdLoadFailed(int errorCode, String errorMsg);
}
