/*
 * One ad platform, loaded through PluginsManager. It is initialized with an activity and a
 * listener, reports which ad types it supports, and creates banner, rewarded video and
 * interstitial objects for given ad unit ids.
 */
package com.cytenia.ads.plugins;

import android.app.Activity;

import com.cytenia.ads.core.AdPlatform;
import com.cytenia.ads.core.AdType;
import com.cytenia.ads.core.listener.IInitListener;

import java.util.List;

/**
 * One ad platform: its initialization and the ad objects it makes.
 */
public interface IAdPlugin {
    /**
     * The listener receives onPlatformInitComplete; testDevice is a list of device ids handed to
     * the platform.
     */
    void init(Activity activity, List<String> testDevice, IInitListener listener);

    boolean isSupport(AdType type);

    AdPlatform getAdPlatform();

    IBannerAd getBannerAd(Activity activity, String adsId);

    IRewardVideoAd getRewardVideoAd(Activity activity, String adsId);

    IInterstitialAd getInterstitialAd(Activity activity, String adsId);

    void destroy();
}
