/*
 * Connects AdMob to the ad framework. init registers resume and pause forwarding to IronSource,
 * then starts MobileAds. When that completes, it runs GDPR setup, logs each mediation adapter's
 * state, applies any test device ids and notifies the init listener. The factory methods return a
 * new banner, interstitial or rewarded wrapper bound to the given activity and ad unit id on every
 * call, and isSupport reports just those three types.
 */
package com.cytenia.adapter.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;
import com.cytenia.adapter.admob.ad.AdMobBannerAd;
import com.cytenia.adapter.admob.ad.AdMobInterstitialAd;
import com.cytenia.adapter.admob.ad.AdMobRewardVideoAd;
import com.cytenia.adapter.admob.gdpr.AdMobGdpr;
import com.cytenia.ads.core.AdPlatform;
import com.cytenia.ads.core.AdType;
import com.cytenia.ads.core.listener.IInitListener;
import com.cytenia.ads.plugins.IAdPluginAdapter;
import com.cytenia.ads.plugins.IBannerAd;
import com.cytenia.ads.plugins.IInterstitialAd;
import com.cytenia.ads.plugins.IRewardVideoAd;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.api.lifecycle.ActivityLifecycleAdapter;
import com.cytenia.base.common.utils.LogUtils;

import java.util.List;
import java.util.Map;

public class AdMobAd extends IAdPluginAdapter {
    private final static String TAG = AdMobAd.class.getName();

    /**
     * Static, so it is shared by all instances, and the completion callback reads whichever list
     * the most recent init call stored.
     */
    private static List<String> mTestDevice;

    @Override
    public void init(final Activity activity, final List<String> testDevice, final IInitListener listener) {
        LogUtils.d(TAG,"start init admob sdk " + MobileAds.getVersion().toString());

        // Stored before MobileAds.initialize so the completion callback can read it; if init runs
        // twice before completion, the second list is used.
        mTestDevice = testDevice;

        // Every init call adds another listener, and each one passes its captured activity to
        // IronSource on every resume and pause.
        ZeusOSSDK.getInstance().addLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                LogUtils.d(TAG,"AdMobAd onResume");
                IronSource.onResume(activity);
            }
            @Override
            public void onPause() {
                LogUtils.d(TAG,"AdMobAd onPause");
                IronSource.onPause(activity);
            }
        });

        //初始化admob
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                LogUtils.d(TAG, "admob init complete");
                // GDPR setup waits until MobileAds reports that initialization is complete.
                AdMobGdpr.init(activity);

                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                    String adapter = entry.getKey();
                    AdapterStatus status = entry.getValue();
                    LogUtils.d(TAG, "adapter = " + adapter + "; status = " + status.getInitializationState() + "des = " + status.getDescription() + "; latency = " + status.getLatency());
                }

                // A null or empty list leaves the request configuration untouched.
                if (mTestDevice != null && mTestDevice.size() > 0) {
                    RequestConfiguration configuration =
                            new RequestConfiguration.Builder().setTestDeviceIds(mTestDevice).build();
                    MobileAds.setRequestConfiguration(configuration);
                }

                // Called last, after GDPR setup and test ids, so ad loads started from
                // onPlatformInitComplete already carry the test configuration.
                if (listener != null) {
                    listener.onPlatformInitComplete();
                }

            }
        });
    }

    @Override
    public boolean isSupport(AdType type){
        return type == AdType.BANNER || type == AdType.INTERSTITIAL || type == AdType.REWARD_VIDEO;
    }

    @Override
    public AdPlatform getAdPlatform() {
        return AdPlatform.ADMOB;
    }

    /**
     * Each call builds a separate wrapper with its own AdView, and the caller is responsible for
     * calling destroyAd on it.
     */
    @Override
    public IBannerAd getBannerAd(Activity activity, String adsId) {
        return new AdMobBannerAd(activity,adsId);
    }

    @Override
    public IRewardVideoAd getRewardVideoAd(Activity activity, String adsId) {
        return new AdMobRewardVideoAd(activity,adsId);
    }

    @Override
    public IInterstitialAd getInterstitialAd(Activity activity, String adsId) {
        return new AdMobInterstitialAd(activity,adsId);
    }

    @Override
    public void destroy() {
    }
}
