/*
 * Keeps one process-wide banner for the SDK. init stores the plugin and ad unit id and asks the
 * plugin for a banner. Each loadAd then places a FrameLayout container over the given activity,
 * wires a new forwarding listener and tells the banner to show in that container. The container
 * and banner persist across calls. init must run before the first loadAd, because loadAd calls
 * adPlugin whenever no banner exists.
 */
package com.cytenia.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cytenia.ads.api.listener.BannerAdListener;
import com.cytenia.ads.core.listener.IBannerAdListener;
import com.cytenia.ads.plugins.IAdPlugin;
import com.cytenia.ads.plugins.IBannerAd;

/**
 * Shows the plugin's banner in a container laid over the activity's content at the asked gravity.
 * destroy drops the banner; the next loadAd makes a new one.
 */
public class BannerAdManager {
    private static BannerAdManager instance;
    private static final Object LOCK = new Object();

    private IAdPlugin adPlugin;
    private String adUnitId;
    private IBannerAd bannerAd;
    private FrameLayout container;

    private BannerAdManager() {
    }

    /**
     * Created lazily on the first call; LOCK guards the creation so that concurrent first calls
     * make one instance.
     */
    public static BannerAdManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must precede loadAd. adPlugin and adUnitId kept here are what loadAd uses to make a new
     * banner after destroy.
     */
    public void init(IAdPlugin adPlugin, Activity activity, String adUnitId) {
        this.adPlugin = adPlugin;
        this.adUnitId = adUnitId;
        bannerAd = adPlugin.getBannerAd(activity, adUnitId);
    }

    public void loadAd(Activity activity, int gravity, final BannerAdListener listener) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        // A container's context is the activity it was made with, so a different activity gets a
        // new container. The same activity only gets new layout params. For example, BOTTOM then
        // TOP on one activity moves the existing container.
        if (container == null || container.getContext() != activity) {
            container = new FrameLayout(activity);
            activity.addContentView(container, params);
        } else {
            container.setLayoutParams(params);
        }
        // Null after destroy. The replacement is made for the activity passed now, with the unit
        // id from init.
        if (bannerAd == null) {
            bannerAd = adPlugin.getBannerAd(activity, adUnitId);
        }
        // Set on every load, replacing the previous listener. The plugin's onAdFailed reaches the
        // game as onAdError with the same code and message.
        bannerAd.setAdListener(new IBannerAdListener() {
            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdHide() {
                if (listener != null) {
                    listener.onAdHide();
                }
            }

            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onAdError(errorCode, errorMsg);
                }
            }
        });
        // "banner" is the location label handed to the plugin for this placement.
        bannerAd.showAd(activity, container, "banner");
    }

    /**
     * Hides and releases the banner.
     */
    public void destroy() {
        // The null check makes a second destroy, or a destroy before any banner, do nothing.
        if (bannerAd != null) {
            bannerAd.destroyAd();
            bannerAd = null;
        }
    }
}
