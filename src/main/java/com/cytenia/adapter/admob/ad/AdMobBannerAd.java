package com.cytenia.adapter.admob.ad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.cytenia.adapter.admob.utils.AdMobUtils;
import com.cytenia.ads.analytics.AdsEventManager;
import com.cytenia.ads.core.AdType;
import com.cytenia.ads.core.listener.IBannerAdListener;
import com.cytenia.ads.plugins.IBannerAd;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;

/**
 * Anchored adaptive banner. The AdView is built at construction, but it is placed into the
 * container only after a load succeeds.
 */
public class AdMobBannerAd implements IBannerAd {
    private final static String TAG = AdMobBannerAd.class.getName();

    private Activity mActivity;
    private String mAdUnitId;
    //banner ads
    private AdView mBannerView;

    private ViewGroup mContainer;
    private IBannerAdListener mBannerAdListener;

    public AdMobBannerAd(Activity activity, String adUnitId) {
        this.mActivity = activity;
        this.mAdUnitId = adUnitId;

        // Building the view needs a non-null activity, because the ad size is read from its window
        // metrics.
        init();
    }

    private void init() {
        mBannerView = new AdView(mActivity);
        mBannerView.setAdUnitId(mAdUnitId);
        mBannerView.setOnPaidEventListener(mOnPaidEventListener);

        // The size is set once here, before any load request.
        AdSize adSize = getAdSize();
        mBannerView.setAdSize( adSize );
    }

    @Override
    public void setAdListener(IBannerAdListener bannerAdListener) {
        this.mBannerAdListener = bannerAdListener;
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, String location) {
        this.mContainer = container;
        // Rebuilds the view on the given activity when destroyAd has released it.
        if (mBannerView == null) {
            mActivity = activity;
            init();
        }
        // Every show issues a fresh request. The view is added to the container in onAdLoaded, not
        // here.
        mBannerView.setAdListener(mAdListener);

        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerView.loadAd(adRequest);
    }

    @Override
    public void hideAd() {
        // Does nothing when no container is held, so onAdHide fires at most once per show.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
            // Dropping the container stops a later onAdLoaded from reattaching the view.
            mContainer = null;

            LogUtils.d(TAG, "hide");
            if (mBannerAdListener != null) {
                mBannerAdListener.onAdHide();
            }
        }
    }

    @Override
    public void destroyAd() {
        // Hides first so the view is removed from the container before it is destroyed.
        hideAd();
        if(mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        mActivity = null;
    }


    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Get adaptive ad size and return for setting on the ad view.
        int adWidth = (int) (adWidthPixels / density);

        // getCurrentOrientationAnchoredAdaptiveBannerAdSize to get the banner with
        // orientation dependent height.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            LogUtils.d(TAG, "[banner ad onAdClosed]");
            hideAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            LogUtils.e(TAG, "[banner ad onAdFailedToLoad]" + error.toString());
            // Code to be executed when an ad request fails.
            if (mBannerAdListener != null) {
                mBannerAdListener.onAdFailed(error.getCode(), error.getMessage());
            }
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.
            LogUtils.d(TAG, "[banner ad onAdOpened]");
        }

        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[banner ad onAdLoaded]");
            // Either may be null after hide or destroy. In that case the loaded ad is never
            // attached.
            if (mContainer != null && mBannerView != null) {
                // Clears the container so it holds only this banner, and shows it again after hideAd.
                mContainer.removeAllViews();
                mContainer.addView(mBannerView);
                mContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            LogUtils.d(TAG, "[banner ad onAdClicked]");
        }

        @Override
        public void onAdImpression() {
            // Code to be executed when an impression is recorded for an ad.
            LogUtils.d(TAG, "[banner ad onAdImpression]");
            // The core's onAdShow is reported on impression, not on load.
            if (mBannerAdListener != null) {
                mBannerAdListener.onAdShow();
            }
        }
    };

    private OnPaidEventListener mOnPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            // Revenue is in micros: 1,000,000 equals one unit of the reported currency code.
            long revenue = adValue.getValueMicros();
            int precision = adValue.getPrecisionType();
            LogUtils.d(TAG,"banner ad onPaidEvent\n revenue = " + revenue);

            ZeusOSSDK.getInstance().saveAdsLTV(revenue);

            // The serving network name comes from the response of the current banner view.
            String mediation = AdMobUtils.fixAdNetwork( mBannerView.getResponseInfo().getMediationAdapterClassName() );
            AdsEventManager.onAdsRevenue(AdType.BANNER.toString(), mAdUnitId, mediation, precision + "", revenue, adValue.getCurrencyCode());
        }
    };
}
