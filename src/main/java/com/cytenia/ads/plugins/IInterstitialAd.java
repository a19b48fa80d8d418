/*
 * One interstitial unit: set a listener, load with an OnAdLoadListener, check isAdReady, then show
 * at a location label; destroyAd releases it.
 */
package com.cytenia.ads.plugins;

import android.app.Activity;

import com.cytenia.ads.core.listener.IInterstitialAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;

public interface IInterstitialAd {
    void setAdListener(IInterstitialAdListener interstitialAdListener);

    boolean isAdReady();

    void loadAd(OnAdLoadListener listener);

    void showAd(Activity activity, String location);

    void destroyAd();
}
