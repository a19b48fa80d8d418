/*
 * Sets up the three ad kinds and forwards ad requests to them. init looks up the ad plugin for the
 * configured platform and gives it to the banner, interstitial and rewarded-video singletons, one
 * for each unit id that is not empty. The plugin's completion callback then starts the first
 * loads. After init, each load/show method checks the network and delegates to its manager. A kind
 * whose unit id was empty keeps a null manager here, so its calls do nothing. setAdPlatforms and
 * setRewardAdLoadListener must run before init, because init reads both fields only once.
 */
package com.cytenia.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.cytenia.ads.api.listener.BannerAdListener;
import com.cytenia.ads.api.listener.InitListener;
import com.cytenia.ads.api.listener.InterstitialAdListener;
import com.cytenia.ads.api.listener.RewardAdLoadListener;
import com.cytenia.ads.api.listener.RewardVideoAdListener;
import com.cytenia.ads.core.AdsParamsManager;
import com.cytenia.ads.core.listener.IInitListener;
import com.cytenia.ads.plugins.IAdPlugin;
import com.cytenia.ads.plugins.PluginsManager;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;
import com.cytenia.base.common.utils.NetworkUtils;

import java.util.List;

/**
 * 广告管理类
 * banner
 * interstitial
 * rewardVideo
 * loadBannerAd,loadInterstitialAd,loadRewardVideoAd,hasRewardVideoAd,hasInterstitialAd,destroyBanner
 */
public class AdsManager {

    private static final String TAG = AdsManager.class.getName();
    //banner 广告管理对象
    private BannerAdManager bannerManager;
    //插屏广告管理对象
    private InterstitialAdManager interstitialManager;
    //激励视频广告管理对象
    private RewardVideoAdManager rewardVideoManager;
    //广告平台插件
    private IAdPlugin adPlugin;
    //广告sdk 配置列表
    private List<String> adPlatforms;
    //激励视频广告加载回调监听
    private RewardAdLoadListener rewardAdLoadListener;

    /**
     * load banner ad
     *
     * @param activity
     * @param gravity
     * @param bannerAdListener
     */
    public void loadBannerAd(Activity activity, int gravity, BannerAdListener bannerAdListener) {
        // Only the offline case reports back, with code -1. When the device is online but no
        // banner unit was configured, the call returns without touching the listener.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (bannerManager != null) {
                bannerManager.loadAd(activity, gravity, bannerAdListener);
            }
        } else {
            if (bannerAdListener != null) {
                bannerAdListener.onAdError(-1, "network is unavailable");
            }
            LogUtils.e(TAG, "[load banner ad failed] network is unavailable.");
        }
    }

    /**
     * The managers are created in this same call, right after adPlugin.init is called. The
     * plugin's completion callback only triggers the first loads.
     */
    public void init(Activity activity, InitListener initListener) {
        // Parameters must be initialised first, because getAdPlatform and the unit-id getters
        // below read them.
        AdsParamsManager.initParams();
        adPlugin = PluginsManager.findAdPlugin(AdsParamsManager.getAdPlatform());
        if (adPlugin != null) {
            // adPlatforms is passed as it stands at this moment, so a list set after init never
            // reaches the plugin.
            adPlugin.init(activity, adPlatforms, new IInitListener() {
                @Override
                public void onPlatformInitComplete() {
                    if (initListener != null) {
                        initListener.onFinish();
                    }
                    // The first loads wait 1000 ms and run through the main thread.
                    // loadRewardVideoAd also sets the rewarded manager's initialized flag, and
                    // until it is set that manager refuses every load.
                    ZeusOSSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            RewardVideoAdManager.getInstance().loadRewardVideoAd();
                            int passive = AdsParamsManager.getPassiveAdsSwitch();
                            // When the passive switch equals 2, the interstitial is not preloaded
                            // here, and InterstitialAdManager.showAd returns early as well.
                            if (passive != 2) {
                                InterstitialAdManager.getInstance().loadAd();
                            }
                        }
                    }, 1000);
                }
            });

            //激励视频广告
            String rewardVideoId = AdsParamsManager.getRewardVideoId();
            if (!TextUtils.isEmpty(rewardVideoId)) {
                LogUtils.d(TAG, " create reward video ad adUnitId = " + rewardVideoId);
                rewardVideoManager = RewardVideoAdManager.getInstance();
                //激励插屏广告位
                String rewardInterstitialId = AdsParamsManager.getRewardInterstitialId();
                LogUtils.d(TAG, " reward interstitialId = " + rewardInterstitialId);
                rewardVideoManager.init(adPlugin, activity, rewardVideoId, rewardInterstitialId);
                // The listener is copied once, here. Calling setRewardAdLoadListener on this class
                // after init does not reach the manager.
                rewardVideoManager.setRewardAdLoadListener(rewardAdLoadListener);
            }

            //banner广告
            String bannerId = AdsParamsManager.getBannerId();
            if (!TextUtils.isEmpty(bannerId)) {
                LogUtils.d(TAG, " create banner ad adUnitId = " + bannerId);
                bannerManager = BannerAdManager.getInstance();
                bannerManager.init(adPlugin, activity, bannerId);
            }

            //插屏广告
            String interstitialId = AdsParamsManager.getInterstitialId();
            if (!TextUtils.isEmpty(interstitialId)) {
                LogUtils.d(TAG, " create interstitial ad adUnitId = " + interstitialId);
                interstitialManager = InterstitialAdManager.getInstance();
                interstitialManager.init(adPlugin, activity, interstitialId);
            }
        } else if (initListener != null) {
            initListener.onFailed("no ad plugin for platform " + AdsParamsManager.getAdPlatform());
        }
    }

    /**
     * 加载播放插屏广告
     *
     * @param activity
     * @param scene             广告触发场景
     * @param interstitialAdListener 广告回调监听
     */
    public void loadInterstitialAd(Activity activity, String scene, InterstitialAdListener interstitialAdListener) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (interstitialManager != null) {
                // This shows the ad. When none is loaded, showAd starts a load and returns, so the
                // listener hears only a load error and never gets a later show.
                interstitialManager.showAd(activity, scene, interstitialAdListener);
            }

        } else {
            if (interstitialAdListener != null) {
                interstitialAdListener.onAdError(-1, "network is unavailable");
            }
            LogUtils.e(TAG, "[load interstitial ad failed] network is unavailable.");
        }
    }

    /**
     * 加载播放激励视频广告
     *
     * @param activity
     * @param scene
     * @param rewardVideoAdListener
     */
    public void loadRewardVideoAd(Activity activity, String scene, RewardVideoAdListener rewardVideoAdListener) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (rewardVideoManager != null) {
                // When no ad is flagged ready, the manager reports error 20004 to this listener
                // and starts loading the primary unit.
                rewardVideoManager.showRewardVideoAd(activity, scene, rewardVideoAdListener);
            }

        } else {
            if (rewardVideoAdListener != null) {
                rewardVideoAdListener.onAdError(-1, "network is unavailable");
            }
            LogUtils.e(TAG, "[load reward video ad failed] network is unavailable.");
        }
    }

    public void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener){
        this.rewardAdLoadListener = rewardAdLoadListener;
    }

    /**
     * 广告sdk配置列表
     *
     * @param adPlatforms
     */
    public void setAdPlatforms(List<String> adPlatforms) {
        this.adPlatforms = adPlatforms;
    }

    /**
     * Delegates to the manager, which also starts a load when nothing is ready, so polling this
     * method keeps loading going.
     */
    public boolean hasInterstitialAd() {
        if (interstitialManager != null) {
            return interstitialManager.hasInterstitialAd();
        } else {
            return false;
        }

    }


    /**
     * Same pattern as hasInterstitialAd: a false answer from the manager also kicks off a load.
     */
    public boolean hasRewardVideoAd() {
        if (rewardVideoManager != null) {
            return rewardVideoManager.hasRewardVideoAd();
        } else {
            return false;
        }
    }

    /**
     * The manager field is kept after destroy, so a later loadBannerAd still delegates to the same
     * manager.
     */
    public void destroyBanner() {
        if (bannerManager != null) {
            bannerManager.destroy();
        }

    }
}
