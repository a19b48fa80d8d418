/*
 * Loads and shows one AdMob rewarded ad on behalf of the IRewardVideoAd plugin interface. loadAd
 * sends a request on the main thread, and the load callback keeps the ad, attaches the shared
 * paid-event and full-screen callbacks, notifies the load listener and logs the elapsed seconds.
 * showAd records the location, copies the ad into mShownAd and shows it. The callbacks that follow
 * update mIsShowing and mCurrentNetwork, clear the ad and forward show, close, reward and revenue
 * events to the listener and AdsEventManager. All of these methods and callbacks share the same
 * mutable fields and have no synchronization.
 */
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.cytenia.adapter.admob.utils.AdMobUtils;
import com.cytenia.ads.analytics.AdsEventManager;
import com.cytenia.ads.core.AdType;
import com.cytenia.ads.core.listener.IRewardAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IRewardVideoAd;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;

/**
 * Wraps at most one loaded RewardedAd. isAdReady is true from a successful load until the ad is
 * dismissed or fails to show, a load fails, or destroyAd is called.
 */
public class AdMobRewardVideoAd implements IRewardVideoAd {
    private static final String TAG = AdMobRewardVideoAd.class.getName();

    private String mAdUnitId;
    private Activity mActivity;
    private boolean mIsShowing = false;
    private String mCurrentNetwork;
    private String mLocation;

    private long mRequestTime = 0;
    private RewardedAd mRewardedAd;
    // The ad last shown. Its events may come after mRewardedAd was cleared or replaced.
    private RewardedAd mShownAd;

    private OnAdLoadListener mLoadAdListener;
    private IRewardAdListener mRewardAdListener;

    private RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            LogUtils.d(TAG, "reward ad onAdLoaded");
            // Elapsed time in whole seconds, truncated, measured from mRequestTime set in loadAd;
            // a request at 1000 ms that loads at 3500 ms gives 2500 / 1000 = 2.
            int elapsed = (int) ((System.currentTimeMillis() - mRequestTime) / 1000);
            mRewardedAd = rewardedAd;
            // Every loaded ad gets the same listener instances, so the paid-event and full-screen
            // callbacks always read this object's current fields.
            mRewardedAd.setOnPaidEventListener(mOnPaidEventListener);
            mRewardedAd.setFullScreenContentCallback(mFullScreenContentCallback);
            if (mLoadAdListener != null) {
                mLoadAdListener.onAdLoaded();
            }
            AdsEventManager.onAdsEventLoadedWithParams("ads_RV_loaded", mAdUnitId, elapsed);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            LogUtils.e(TAG, "reward ad onAdFailedToLoad " + loadAdError.toString());
            int elapsed = (int) ((System.currentTimeMillis() - mRequestTime) / 1000);
            // A failed load also drops any ad loaded earlier, so isAdReady returns false even if
            // an older ad was still usable.
            mRewardedAd = null;
            if (mLoadAdListener != null) {
                mLoadAdListener.onAdError(mAdUnitId, loadAdError.getCode(), loadAdError.getMessage());
            }
            AdsEventManager.onAdsEventLoadedWithParams("ads_RV_loadFailed", mAdUnitId, elapsed);
        }
    };

    private OnPaidEventListener mOnPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            // The value is in micros, so 1500 means 0.0015 of the currency; it is passed on
            // unscaled, and the precision type is sent as its decimal string.
            long revenue = adValue.getValueMicros();
            int precisionType = adValue.getPrecisionType();
            LogUtils.d(TAG, "reward ad onPaidEvent\n revenue = " + revenue);
            ZeusOSSDK.getInstance().saveAdsLTV(revenue);
            // This reads the adapter class of the ad that was shown.
            mCurrentNetwork = AdMobUtils.fixAdNetwork(mShownAd.getResponseInfo().getMediationAdapterClassName());
            AdsEventManager.onAdsRevenue(
                    AdType.REWARD_VIDEO.toString(),
                    mAdUnitId,
                    mCurrentNetwork,
                    precisionType + "",
                    revenue,
                    adValue.getCurrencyCode()
            );
        }
    };

    private FullScreenContentCallback mFullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            LogUtils.d(TAG, "reward video ad onAdFailedToShowFullScreenContent " + adError.toString());
            if (mRewardAdListener != null) {
                mRewardAdListener.onAdShowError(adError.getCode(), adError.getMessage());
            }
            // An ad that failed to show is not shown again, so isAdReady turns false.
            mRewardedAd = null;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            LogUtils.d(TAG, "reward video ad onAdShowedFullScreenContent ");
            // mIsShowing is set here and again in onAdImpression; either event alone marks the ad
            // as showing.
            mIsShowing = true;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtils.d(TAG, "reward video ad onAdDismissedFullScreenContent ");
            if (mRewardAdListener != null) {
                mRewardAdListener.onAdClose();
            }
            mIsShowing = false;
            // After dismissal getNetwork returns an empty string and a new loadAd is required
            // before the next show.
            mCurrentNetwork = "";
            mRewardedAd = null;
        }

        @Override
        public void onAdImpression() {
            mIsShowing = true;
            mCurrentNetwork = AdMobUtils.fixAdNetwork(mShownAd.getResponseInfo().getMediationAdapterClassName());
            LogUtils.d(TAG, "reward video ad onAdImpression :" + mCurrentNetwork);
            if (mRewardAdListener != null) {
                mRewardAdListener.onAdShow();
            }
            AdsEventManager.onAdsEventWithParams("ads_RV_show", mLocation, mCurrentNetwork);
        }
    };

    private OnUserEarnedRewardListener mOnUserEarnedRewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            LogUtils.d(TAG, "reward video ad onUserEarnedReward");
            if (mRewardAdListener != null) {
                mRewardAdListener.onAdReward();
            }
            // Kept in a local variable, so the reward event leaves mCurrentNetwork as the
            // impression set it.
            String network = AdMobUtils.fixAdNetwork(mShownAd.getResponseInfo().getMediationAdapterClassName());
            AdsEventManager.onAdsEventWithParams("ads_RV_complete", mLocation, network);
        }
    };

    /**
     * Only stores its arguments; nothing is requested until loadAd is called.
     */
    public AdMobRewardVideoAd(Activity activity, String adUnitId) {
        this.mAdUnitId = adUnitId;
        this.mActivity = activity;
    }

    @Override
    public void setAdListener(IRewardAdListener rewardAdListener) {
        this.mRewardAdListener = rewardAdListener;
    }

    @Override
    public boolean isAdReady() {
        return mRewardedAd != null;
    }

    @Override
    public void loadAd(OnAdLoadListener listener) {
        // The listener is replaced on every call, so a late callback from an earlier request
        // reports to the newest listener.
        this.mLoadAdListener = listener;
        ZeusOSSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // With no activity or an empty unit id the request is skipped, and neither load
                // listener callback ever fires.
                if (mActivity == null || TextUtils.isEmpty(mAdUnitId)) {
                    return;
                }
                mRequestTime = System.currentTimeMillis();
                mCurrentNetwork = "";
                AdsEventManager.onAdsEventNoParams("ads_RV_request");
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(mActivity, mAdUnitId, adRequest, mRewardedAdLoadCallback);
            }
        });
    }

    @Override
    public void showAd(Activity activity, String location) {
        // The location is stored even when no ad is ready; impression and reward events for the
        // next shown ad report it.
        mLocation = location;
        // If no ad is loaded this returns without showing anything or calling any listener.
        if (mRewardedAd != null) {
            // Must come before show, because the impression, reward and paid callbacks read the
            // response info from mShownAd.
            mShownAd = mRewardedAd;
            mRewardedAd.show(activity, mOnUserEarnedRewardListener);
        }
    }

    @Override
    public void destroyAd() {
        // Drops only the loaded-ad reference and status; listeners and mShownAd are kept, so
        // callbacks from an ad already on screen still run.
        mRewardedAd = null;
        mIsShowing = false;
        mCurrentNetwork = "";
    }

    @Override
    public String getNetwork() {
        // Null before the first load request, an empty string after a request, a dismissal or
        // destroyAd, and the mediation network name after an impression.
        return mCurrentNetwork;
    }

    @Override
    public boolean isShowing() {
        // A failed show does not reset this flag; only dismissal or destroyAd sets it back to
        // false.
        return mIsShowing;
    }

    @Override
    public String getAdUnitId() {
        return mAdUnitId;
    }
}
