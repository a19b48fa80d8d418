/*
 * Singleton facade over the one AdsManager it creates: the banner and rewarded video calls
 * delegate to it. The RV button and reward calls log analytics events carrying a placement
 * parameter. The init listener is held here and passed to AdsManager only when init runs, while
 * the reward load listener goes to AdsManager at once.
 */
package com.cytenia.ads.api;

import android.app.Activity;
import android.os.Bundle;

import com.cytenia.ads.AdsManager;
import com.cytenia.ads.api.listener.BannerAdListener;
import com.cytenia.ads.api.listener.InitListener;
import com.cytenia.ads.api.listener.RewardAdLoadListener;
import com.cytenia.ads.api.listener.RewardVideoAdListener;
import com.cytenia.base.analytics.api.CyteNiaAnalytics;

/**
 * The ads SDK's facade over one AdsManager. Set the listeners before init.
 */
public class CyteNiaAds {
    private static CyteNiaAds instance;
    private static final Object LOCK = new Object();

    /**
     * Created together with the facade and never replaced, so getAdsManager always returns this
     * same object.
     */
    private final AdsManager adsManager = new AdsManager();
    private InitListener initListener;

    private CyteNiaAds() {
    }

    public static CyteNiaAds getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new CyteNiaAds();
                }
            }
        }
        return instance;
    }

    /**
     * Returns this for chaining. The listener is read only inside init, so setting it after init
     * does not affect that call.
     */
    public CyteNiaAds setInitListener(InitListener initListener) {
        this.initListener = initListener;
        return this;
    }

    public CyteNiaAds setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener) {
        adsManager.setRewardAdLoadListener(rewardAdLoadListener);
        return this;
    }

    /**
     * Passes whatever initListener is set at this moment, which is null if setInitListener was
     * never called.
     */
    public void init(Activity activity) {
        adsManager.init(activity, initListener);
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    /**
     * Showing goes through AdsManager.loadBannerAd with the caller's gravity and listener.
     */
    public void showBannerAd(Activity activity, int gravity, BannerAdListener listener) {
        adsManager.loadBannerAd(activity, gravity, listener);
    }

    /**
     * Hiding goes through AdsManager.destroyBanner.
     */
    public void hideBanner() {
        adsManager.destroyBanner();
    }

    public boolean hasRewardVideoAd() {
        return adsManager.hasRewardVideoAd();
    }

    /**
     * Showing goes through AdsManager.loadRewardVideoAd with the scene and the listener.
     */
    public void showRewardVideoAd(Activity activity, String scene, RewardVideoAdListener listener) {
        adsManager.loadRewardVideoAd(activity, scene, listener);
    }

    public void onRVButtonShow(String placement) {
        logPlacement("ads_RV_button_show", placement);
    }

    public void onRVButtonClick(String placement) {
        logPlacement("ads_RV_button_click", placement);
    }

    public void onGameRewarded(String placement) {
        logPlacement("ads_RV_rewarded", placement);
    }

    /**
     * Each placement event carries a single "placement" string in its parameters.
     */
    private void logPlacement(String event, String placement) {
        Bundle params = new Bundle();
        params.putString("placement", placement);
        CyteNiaAnalytics.getInstance().logCustomEvent(event, params);
    }
}
