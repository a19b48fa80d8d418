/*
 * Keeps one interstitial unit loaded and shows it on request. Three flags (loading, loaded,
 * showing) gate every load. loadAd starts one only when no load is running, no ad is held, none is
 * on screen, and fewer than five failures have been counted. The load listener and the show
 * listener set these flags back. A repeating timer started by init retries loading through the
 * main thread, and closing an ad reloads at once. init must run first: until it does, the plugin
 * ad object is null, and showAd and loadAd end without loading or showing anything.
 */
package com.cytenia.ads;

import android.app.Activity;

import com.cytenia.ads.api.listener.InterstitialAdListener;
import com.cytenia.ads.core.AdsParamsManager;
import com.cytenia.ads.core.listener.IInterstitialAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IAdPlugin;
import com.cytenia.ads.plugins.IInterstitialAd;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdManager {
    private static final String TAG = InterstitialAdManager.class.getName();

    private IInterstitialAd interstitialAd;
    /**
     * Created lazily by getInstance, under LOCK.
     */
    private static InterstitialAdManager instance;
    private static final Object LOCK = new Object();
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Listener of the latest showAd call. Load errors and show callbacks go to it, so a new showAd
     * call redirects the callbacks of an earlier one.
     */
    private InterstitialAdListener listener;

    private boolean showing;
    private boolean loaded;
    private boolean loading;

    /**
     * Consecutive load failures. Only onAdLoaded resets it to 0, and loadAd refuses to start a
     * load once it reaches 5.
     */
    private int loadFailedCount = 0;

    private InterstitialAdManager() {
    }

    /**
     * Both fields are cancelled and nulled. A cancelled Timer or TimerTask cannot be scheduled
     * again, so startTimer has to build new ones.
     */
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

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }


    /**
     * cancelTimer has just nulled both fields, so a fresh timer and task are always created. The
     * task hands its check to the main thread, where the flags are set: first after 60 s, then
     * every 30 s.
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
                            LogUtils.d(TAG, "interstitial ad load timer is running,current state: mLoaded = " + loaded + ", mLoading = " + loading + ", mShowing = " + showing + ", mLoadFailedCount = " + loadFailedCount);
                            // Skips while a load runs, an ad is waiting or one is on screen.
                            // loadAd refuses those cases too, so this check only saves the call.
                            if (!loaded && !loading && !showing) {
                                loadAd();
                            }
                        }
                    });
                }
            };

        }
        timer.schedule(timerTask, 60 * 1000, 30 * 1000);
    }

    /**
     * Shared by every load. onAdError also reports to the current show listener, which is how a
     * showAd that found nothing ready learns that its load failed.
     */
    private OnAdLoadListener adLoadListener = new OnAdLoadListener() {
        @Override
        public void onAdError(String unitId, int errorCode, String msg) {
            loadFailedCount++;
            loading = false;
            loaded = false;
            if (null != listener) {
                listener.onAdError(errorCode, msg);
            }
        }

        @Override
        public void onAdLoaded() {
            loadFailedCount = 0;
            loading = false;
            loaded = true;
        }
    };

    /**
     * 展示插屏广告，未就绪时开始加载
     *
     * @param activity
     * @param scene
     * @param adListener
     */
    public void showAd(final Activity activity, String scene, InterstitialAdListener adListener) {
        // Stored before the checks below, so even a call that returns early takes over the
        // callbacks.
        listener = adListener;
        if (AdsParamsManager.getPassiveAdsSwitch() == 2) {
            return;
        }
        if (showing) {
            LogUtils.e(TAG, "interstitial ad is showing,please call show after close ad");
            return;
        }
        // Not loaded: a load starts and the call returns. The ad is not shown when it arrives; the
        // caller has to call again.
        if (!loaded) {
            LogUtils.d(TAG, "interstitial ad not ready,start to load ad");
            loadAd();
            return;
        }
        if (interstitialAd != null) {
            interstitialAd.showAd(activity, scene);
        }
    }

    public void init(IAdPlugin adPlugin, Activity activity, String adUnitId) {
        interstitialAd = adPlugin.getInterstitialAd(activity, adUnitId);
        // onAdShow clears loaded, because the shown ad is used up. onAdClose reloads at once,
        // while a failed show leaves reloading to the timer or the next request.
        interstitialAd.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdShow() {
                showing = true;
                loaded = false;
                if (null != listener) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                showing = false;
                loaded = false;
                if (null != listener) {
                    listener.onAdError(errorCode, errorMsg);
                }
            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdClose() {
                showing = false;
                if (null != listener) {
                    listener.onAdClose();
                }
                loadAd();
            }


        });
        // Calling init again cancels the running timer and starts a fresh schedule.
        startTimer();
    }

    public boolean hasInterstitialAd() {
        LogUtils.d(TAG, "[hasInterstitialAd] " + loaded);
        // A not-ready answer also starts a load, subject to loadAd's guards, so the caller should
        // poll again later.
        if (!loaded) {
            //未就绪时重新加载
            loadAd();
        }
        return loaded;
    }

    public void loadAd() {
        if (loading) {
            LogUtils.e(TAG, "interstitial ad is loading");
            return;
        }
        if (loaded) {
            LogUtils.d(TAG, "interstitial ad is loaded");
            return;
        }
        // For example, after five failures in a row the count is 5 and every later call returns
        // here.
        if (loadFailedCount >= 5) {
            LogUtils.d(TAG, "interstitial ad load failed to many time,please check your network");
            return;
        }
        if (showing) {
            LogUtils.d(TAG, "interstitial ad is showing,please call show after close ad");
            return;
        }
        if (interstitialAd != null) {
            // loading is set before the call, so a listener that fires during loadAd can clear it
            // again.
            loading = true;
            interstitialAd.loadAd(adLoadListener);
        }
    }


}
