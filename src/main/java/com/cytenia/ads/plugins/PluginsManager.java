package com.cytenia.ads.plugins;

import com.cytenia.ads.core.AdPlatform;
import com.cytenia.base.common.utils.LogUtils;

/**
 * Finds the adapter of an ad platform by class name, so a build carries only the adapters it
 * ships.
 */
public class PluginsManager {
    private static final String TAG = "com.cytenia.ads.plugins";

    /**
     * Null when the platform has no adapter in this build.
     */
    public static IAdPlugin findAdPlugin(AdPlatform platform) {
        if (platform != AdPlatform.ADMOB) {
            return null;
        }
        try {
            return (IAdPlugin) Class.forName("com.cytenia.adapter.admob.AdMobAd").getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogUtils.e(TAG, "no adapter for " + platform + ": " + e);
            return null;
        }
    }
}
