/*
 * One rewarded video unit: load with an OnAdLoadListener, check isAdReady, and show at a location
 * label. It can also report its unit id, its serving network and whether it is on screen.
 */
package com.cytenia.ads.plugins;

import android.app.Activity;

import com.cytenia.ads.core.listener.IRewardAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;

public interface IRewardVideoAd {
    void setAdListener(IRewardAdListener rewardAdListener);

    boolean isAdReady();

    void loadAd(OnAdLoadListener listener);

    void showAd(Activity activity, String location);

    void destroyAd();

    /**
     * The network serving the ad on screen.
     */
    String getNetwork();

    boolean isShowing();

    String getAdUnitId();
}
