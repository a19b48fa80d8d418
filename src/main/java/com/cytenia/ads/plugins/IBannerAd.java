package com.cytenia.ads.plugins;

import android.app.Activity;
import android.view.ViewGroup;

import com.cytenia.ads.core.listener.IBannerAdListener;

public interface IBannerAd {
    void setAdListener(IBannerAdListener bannerAdListener);

    /**
     * Loads a banner and shows it in the container.
     */
    void showAd(Activity activity, ViewGroup container, String location);

    void hideAd();

    void destroyAd();
}
