/*
 * Manages a primary rewarded unit and an optional second unit, rewardInterstitialAd. Both share
 * one set of flags and one load listener, so at most one load runs at a time, and videoLoaded
 * means one of the units may be ready. Nothing loads until loadRewardVideoAd sets initialized.
 * After that, loads start on several paths: a show request, hasRewardVideoAd, close handling, the
 * primary's failure falling back to the second unit, a repeating timer, and preloading the idle
 * unit while the other is on screen. Show callbacks from both units go to the listener of the
 * latest showRewardVideoAd call, and a resume hook closes a show that never reported closing.
 */
package com.cytenia.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.cytenia.ads.analytics.AdsEventManager;
import com.cytenia.ads.api.listener.RewardAdLoadListener;
import com.cytenia.ads.api.listener.RewardVideoAdListener;
import com.cytenia.ads.core.listener.IRewardAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IAdPlugin;
import com.cytenia.ads.plugins.IRewardVideoAd;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.api.lifecycle.ActivityLifecycleAdapter;
import com.cytenia.base.common.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RewardVideoAdManager {

    private static final String TAG = RewardVideoAdManager.class.getName();
    private IRewardVideoAd rewardVideoAd;
    private IRewardVideoAd rewardInterstitialAd;
    /**
     * Set by onAdReward, cleared at each showRewardVideo, and handed to the listener's onAdClose.
     */
    private boolean rewarded = false;
    /**
     * One flag for both units. It does not say which unit is ready, so showRewardVideo asks each
     * unit's isAdReady.
     */
    private boolean videoLoaded = false;
    private boolean videoLoading = false;
    private boolean showing = false;
    /**
     * False until loadRewardVideoAd runs. Before then loadRewardVideo refuses every load.
     */
    private boolean initialized = false;

    private static RewardVideoAdManager instance;
    private RewardVideoAdListener listener;
    private RewardAdLoadListener rewardAdLoadListener;
    /**
     * Counted across both units. loadRewardVideo stops once it exceeds 8, that is, from the ninth
     * failure with no success in between.
     */
    private int loadFailedCount = 0;
    //广告开始展示的时间
    private long showStartTime = 0;
    private static final Object LOCK = new Object();
    private IRewardAdListener adListener = new IRewardAdListener() {
        @Override
        public void onAdShow() {
            // Recorded for the resume hook, which measures how long the show has lasted.
            showStartTime = System.currentTimeMillis();
            showing = true;
            if (listener != null) {
                listener.onVideoPlayStart();
                listener.onAdShow();
            }
            ZeusOSSDK.getInstance().saveRVCount();
            // Whichever unit is on screen, the other is preloaded if it is not ready, so the next
            // request can be served. loadRewardVideo's guards still decide whether a load actually
            // starts.
            if (rewardVideoAd != null && rewardVideoAd.isShowing()) {
                if (rewardInterstitialAd != null && !rewardInterstitialAd.isAdReady()) {
                    loadRewardVideo(rewardInterstitialAd);
                }
            } else if (rewardInterstitialAd != null && rewardInterstitialAd.isShowing()) {
                if (rewardVideoAd != null && !rewardVideoAd.isAdReady()) {
                    loadRewardVideo(rewardVideoAd);
                }
            }
        }

        @Override
        public void onAdShowError(int errCode, String msg) {
            showing = false;
            if (listener != null) {
                listener.onAdError(errCode, msg);
            }
        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onAdClose() {

            if (listener != null) {
                // rewarded tells the caller whether onAdReward arrived during this show.
                listener.onAdClose(rewarded);
            }
            resetAfterClose();

        }

        @Override
        public void onAdReward() {
            rewarded = true;
            if (listener != null) {
                listener.onVideoPlayFinish();
            }
        }
    };

    private OnAdLoadListener loadListener = new OnAdLoadListener() {

        @Override
        public void onAdError(String unitId, int errorCode, String msg) {
            videoLoading = false;
            loadFailedCount++;
            videoLoaded = false;
            // A failure of the primary falls back to the second unit when it exists and is not
            // ready, and the load listener is not told. Example: primary fails, count becomes 1
            // and videoLoading false, then the second unit loads. If that fails too, its unit id
            // differs, so onRewardAdLoadFailed fires.
            if (!TextUtils.isEmpty(unitId) && unitId.equals(rewardVideoAd.getAdUnitId())
                    && rewardInterstitialAd != null && !rewardInterstitialAd.isAdReady()) {
                loadRewardVideo(rewardInterstitialAd);
                return;
            }
            if(rewardAdLoadListener != null){
                rewardAdLoadListener.onRewardAdLoadFailed(errorCode,msg);
            }
        }

        @Override
        public void onAdLoaded() {
            videoLoading = false;
            loadFailedCount = 0;
            videoLoaded = true;
            // onRewardAdReady fires for whichever unit finished loading, since the listener is
            // shared.
            if(rewardAdLoadListener != null){
                rewardAdLoadListener.onRewardAdReady();
            }
        }
    };
    private TimerTask timerTask;
    private Timer timer;
    private String showScene;

    private RewardVideoAdManager() {
    }

    /**
     * The primary unit is preferred. videoLoaded is cleared because the shown ad is used up. When
     * neither unit is ready after all, the caller is told as for a show that was not ready.
     */
    private void showRewardVideo(Activity activity) {
        rewarded = false;
        if (rewardVideoAd != null && rewardVideoAd.isAdReady()) {
            videoLoaded = false;
            rewardVideoAd.showAd(activity, showScene);

        } else if (rewardInterstitialAd != null && rewardInterstitialAd.isAdReady()) {
            videoLoaded = false;
            rewardInterstitialAd.showAd(activity, showScene);
        } else {
            videoLoaded = false;
            if (listener != null) {
                listener.onAdError(20004, "reward video ad not ready");
            }
            // The reload targets the primary. The second unit gets loaded through the primary's
            // failure fallback or through onAdShow.
            loadRewardVideo(rewardVideoAd);
        }
    }

    /**
     * Each guard returns without touching any flag. The isShowing check stops a unit from being
     * reloaded while it is on screen.
     */
    private void loadRewardVideo(IRewardVideoAd rewardVideo) {
        if (!initialized) {
            LogUtils.d(TAG, "admob not init,can't load ad");
            return;
        }
        if (videoLoading) {
            LogUtils.d(TAG, "reward video is loading");
            return;
        }
        if (videoLoaded) {
            return;
        }
        if (loadFailedCount > 8) {
            LogUtils.d(TAG, "reward video load failed too many times");
            return;
        }
        if (rewardVideo.isShowing()) {
            LogUtils.d(TAG, "reward video current adunit is showing");
            return;
        }
        // Set before loadAd, so the listener can clear it even if it fires during the call.
        videoLoading = true;
        rewardVideo.loadAd(loadListener);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public static RewardVideoAdManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new RewardVideoAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Destroys only the unit currently on screen. With a second unit configured, nothing reloads
     * here; onAdShow has already preloaded the idle unit, and the timer retries the primary.
     */
    private void resetAfterClose() {
        if (rewardVideoAd != null && rewardVideoAd.isShowing()) {
            rewardVideoAd.destroyAd();
        }
        if (rewardInterstitialAd != null && rewardInterstitialAd.isShowing()) {
            rewardInterstitialAd.destroyAd();
        }
        showing = false;
        showStartTime = 0;
        if (rewardInterstitialAd == null) {
            loadRewardVideo(rewardVideoAd);
        }

    }

    /**
     * cancelTimer nulls both fields, so new ones are always made. The first check runs after 45 s,
     * then every 15 s, on the main thread like the ad callbacks that share its flags.
     */
    private void startTimer() {
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    ZeusOSSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d(TAG, "reward ad load timer is running,current state: mVideoLoaded = " + videoLoaded + ", mVideoLoadFailedCount = " + loadFailedCount);
                            // Only the primary is retried here. loadRewardVideo's guards,
                            // including the failure cap, still apply.
                            if (!videoLoaded) {
                                loadRewardVideo(rewardVideoAd);
                            }
                        }
                    });
                }
            };
        }
        timer.schedule(timerTask, 45 * 1000, 15 * 1000);
    }

    public void showRewardVideoAd(Activity activity, String scene, RewardVideoAdListener videoAdListener) {
        // Scene and listener are stored first, so showRewardVideo and every show callback use this
        // call's values.
        showScene = scene;
        listener = videoAdListener;
        if (videoLoaded) {
            showRewardVideo(activity);
        } else {
            if (videoAdListener != null) {
                videoAdListener.onAdError(20004, "reward video ad not ready");
            }
            loadRewardVideo(rewardVideoAd);
        }
    }

    public void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener){
        this.rewardAdLoadListener = rewardAdLoadListener;
    }


    public void init(IAdPlugin adPlugin, Activity activity, String adUnitId, String rewardInterstitialId) {
        rewardVideoAd = adPlugin.getRewardVideoAd(activity, adUnitId);
        // Both units report to the same adListener. Callbacks cannot tell which unit they came
        // from, so the code asks each unit's isShowing instead.
        rewardVideoAd.setAdListener(adListener);
        if (!TextUtils.isEmpty(rewardInterstitialId)) {
            LogUtils.d(TAG, " create reward interstitial ad adUnitId = " + rewardInterstitialId);
            rewardInterstitialAd = adPlugin.getRewardVideoAd(activity, rewardInterstitialId);
            rewardInterstitialAd.setAdListener(adListener);
        }
        ZeusOSSDK.getInstance().addLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                LogUtils.d(TAG, "[reward manager] onResume");
                // The check runs 1200 ms after resume. If onAdClose arrives within that delay, it
                // clears showing and this check does nothing.
                ZeusOSSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //展示超过20秒后回到前台仍未收到关闭回调时，按已关闭处理
                        if (showing && listener != null) {
                            // Example: shown at 10 000 ms and checked at 31 500 ms gives 21 s,
                            // above 20, so the show is closed with reward true. At exactly 20 s
                            // the show is left open.
                            int times = (int) ((System.currentTimeMillis() - showStartTime) / 1000);
                            LogUtils.d(TAG, "show video time = " + times);
                            if (times > 20) {
                                listener.onAdClose(true);
                                String network = (rewardVideoAd != null && rewardVideoAd.isShowing()) ? rewardVideoAd.getNetwork() : null;
                                // Reports the second unit's network if that unit is showing,
                                // otherwise the primary's if it is showing, else null.
                                AdsEventManager.onAdsEventNoCloseCallback(rewardInterstitialAd != null && rewardInterstitialAd.isShowing() ? rewardInterstitialAd.getNetwork() : network);
                                resetAfterClose();
                            }
                        }
                    }
                }, 1200);
            }
        });
        startTimer();
    }


    public boolean hasRewardVideoAd() {
        LogUtils.d(TAG, "[hasRewardVideoAd] video = " + videoLoaded);
        // A false answer also starts loading the primary unit.
        if (videoLoaded) {
            return true;
        } else {
            //未就绪时重新加载
            loadRewardVideo(rewardVideoAd);
            return false;
        }
    }

    /**
     * Runs after platform init completes. It lets loads start and, if an ad is already loaded,
     * repeats onRewardAdReady for the load listener.
     */
    public void loadRewardVideoAd() {
        initialized = true;
        if(videoLoaded){
            if(rewardAdLoadListener != null){
                rewardAdLoadListener.onRewardAdReady();
            }
        }
        loadRewardVideo(rewardVideoAd);
    }

}
