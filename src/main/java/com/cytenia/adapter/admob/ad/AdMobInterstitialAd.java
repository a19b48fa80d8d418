package com.cytenia.adapter.admob.ad;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cytenia.adapter.admob.utils.AdMobUtils;
import com.cytenia.ads.analytics.AdsEventManager;
import com.cytenia.ads.core.AdType;
import com.cytenia.ads.core.listener.IInterstitialAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IInterstitialAd;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;

/**
 * Interstitial wrapper. A loaded ad is held until it is dismissed or fails to show, a load fails
 * or the wrapper is destroyed. Readiness only reflects whether one is held.
 */
public class AdMobInterstitialAd implements IInterstitialAd {
    private static final String TAG = AdMobInterstitialAd.class.getName();

    private Activity mActivity;
    private String mAdUnitId;
    private String mLocation;
    //interstitial ads
    private InterstitialAd mInterstitialAd;
    // The ad last shown. Its impression and paid events may come after mInterstitialAd was cleared
    // or replaced.
    private InterstitialAd mShownAd;
    private IInterstitialAdListener mInterstitialListener;
    private OnAdLoadListener mLoadAdListener;

    public AdMobInterstitialAd(Activity activity, String adUnitId) {
        this.mAdUnitId = adUnitId;
        this.mActivity = activity;
    }

    @Override
    public void setAdListener(IInterstitialAdListener interstitialAdListener) {
        this.mInterstitialListener = interstitialAdListener;
    }

    @Override
    public boolean isAdReady() {
        // This is true from onAdLoaded until dismissal, a failed show or load, or destroyAd.
        return mInterstitialAd != null;
    }

    @Override
    public void loadAd(OnAdLoadListener listener) {
        // The listener is stored before the posted request, so the load callback reports to the
        // most recent caller.
        mLoadAdListener = listener;

        ZeusOSSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // After destroyAd, or with an empty ad unit id, the request is dropped and the
                // load listener receives no callback.
                if (mActivity == null) return;

                if (TextUtils.isEmpty(mAdUnitId)) return;

                AdsEventManager.onAdsEventNoParams("ads_interstitial_request");
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(mActivity, mAdUnitId, adRequest, mInterstitialAdLoadCallback);
            }
        });
    }

    @Override
    public void showAd(Activity activity, String location) {
        // The location is kept so the impression event can be tagged with it.
        mLocation = location;

        // When no ad is held, nothing is shown and no listener is told.
        if (mInterstitialAd != null) {
            mShownAd = mInterstitialAd;
            mInterstitialAd.show(activity);
        }
    }

    @Override
    public void destroyAd() {
        mInterstitialAd = null;
        mActivity = null;
    }

    private InterstitialAdLoadCallback mInterstitialAdLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            // The mInterstitialAd reference will be null until
            // an ad is loaded.
            LogUtils.d(TAG, "interstitial ad onAdLoaded");
            mInterstitialAd = interstitialAd;
            // Each successful load yields a new InterstitialAd object, so the paid and full screen
            // callbacks are attached to every loaded ad.
            mInterstitialAd.setOnPaidEventListener(mOnPaidEventListener);
            mInterstitialAd.setFullScreenContentCallback(mFullScreenContentCallback);

            AdsEventManager.onAdsEventNoParams("ads_interstitial_loaded");
            if (mLoadAdListener != null) {
                mLoadAdListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Handle the error
            LogUtils.e(TAG, "interstitial ad onAdFailedToLoad " + loadAdError.toString());
            if (mLoadAdListener != null) {
                // The ad unit id is included so the caller can tell which unit failed.
                mLoadAdListener.onAdError(mAdUnitId, loadAdError.getCode(), loadAdError.getMessage());
            }
            // A failed load clears any previously held ad, so isAdReady becomes false.
            mInterstitialAd = null;
            AdsEventManager.onAdsEventNoParams("ads_interstitial_loadFailed");
        }
    };

    private OnPaidEventListener mOnPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            // Revenue is in micros: 1,000,000 equals one unit of the reported currency code.
            long revenue = adValue.getValueMicros();
            int precision = adValue.getPrecisionType();
            LogUtils.d(TAG, "interstitial ad onPaidEvent\n" +
                    " revenue = " + revenue);
            // 广告收益事件
            ZeusOSSDK.getInstance().saveAdsLTV(revenue);

            // The network name is read from the ad that was shown.
            String mediation = AdMobUtils.fixAdNetwork( mShownAd.getResponseInfo().getMediationAdapterClassName() );
            AdsEventManager.onAdsRevenue(AdType.INTERSTITIAL.toString(), mAdUnitId, mediation, precision + "", revenue, adValue.getCurrencyCode());
        }
    };

    private FullScreenContentCallback mFullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // Called when fullscreen content failed to show.
            LogUtils.d(TAG, "interstitial ad onAdFailedToShowFullScreenContent " + adError.toString());
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdShowFailed(adError.getCode(), adError.getMessage());
            }
            // An ad that failed to show is not shown again, so isAdReady turns false.
            mInterstitialAd = null;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            LogUtils.d(TAG, "interstitial ad onAdShowedFullScreenContent ");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            LogUtils.d(TAG, "interstitial ad onAdDismissedFullScreenContent ");
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdClose();
            }
            // Cleared after close so isAdReady turns false. The next show needs another loadAd.
            mInterstitialAd = null;
        }

        @Override
        public void onAdImpression() {
            // The network name comes from the ad that was shown.
            String mediation = AdMobUtils.fixAdNetwork( mShownAd.getResponseInfo().getMediationAdapterClassName() );
            LogUtils.d(TAG, "interstitial ad onAdImpression :" + mediation);
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdShow();
            }
            // The show event carries the location from the last showAd call and the serving
            // network.
            AdsEventManager.onAdsEventWithParams("ads_interstitial_show", mLocation, mediation);
        }
    };
}
