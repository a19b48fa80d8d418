package com.cytenia.ads.api.listener;

public interface RewardVideoAdListener {
    void onVideoPlayStart();

    void onVideoPlayFinish();

    /**
     * @param enoughReward true when the user earned the reward
     */
    void onAdClose(boolean enoughReward);

    void onAdShow();

    void onAdError(int errorCode, String errorMsg);
}
