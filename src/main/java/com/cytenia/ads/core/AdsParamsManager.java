/*
 * Static holder for the "ads" settings. initParams reads them from the ZeusOSSDK settings, and
 * every getter returns null or 0 until it has run. Each call to initParams overwrites all fields,
 * so the values are process-wide and reflect the latest read.
 */
package com.cytenia.ads.core;

import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONObject;

/**
 * The "ads" object of the SDK settings: platform, ad unit ids and the passive-ads switch.
 */
public class AdsParamsManager {
    private static final String TAG = "com.cytenia.ads.core";

    private static AdPlatform adPlatform;
    private static String bannerId;
    private static String interstitialId;
    private static String rewardVideoId;
    private static String rewardInterstitialId;
    private static int passiveAdsSwitch;

    public static void initParams() {
        JSONObject ads = ZeusOSSDK.getInstance().getSettings().optJSONObject("ads");
        // A missing "ads" object is replaced by an empty one, so every read below falls back to
        // its default.
        if (ads == null) {
            ads = new JSONObject();
        }
        try {
            // valueOf is case-sensitive and throws for any name outside AdPlatform. A lowercase
            // "admob" or a missing key (optString gives "") therefore leaves adPlatform null.
            adPlatform = AdPlatform.valueOf(ads.optString("platform"));
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "unknown ad platform " + ads.optString("platform"));
            adPlatform = null;
        }
        // optString gives an empty string, not null, for a missing id.
        bannerId = ads.optString("bannerId");
        interstitialId = ads.optString("interstitialId");
        rewardVideoId = ads.optString("rewardVideoId");
        rewardInterstitialId = ads.optString("rewardInterstitialId");
        // Defaults to 1 when the key is absent or not a number.
        passiveAdsSwitch = ads.optInt("passiveAdsSwitch", 1);
    }

    public static AdPlatform getAdPlatform() {
        return adPlatform;
    }

    public static String getBannerId() {
        return bannerId;
    }

    public static String getInterstitialId() {
        return interstitialId;
    }

    public static String getRewardVideoId() {
        return rewardVideoId;
    }

    public static String getRewardInterstitialId() {
        return rewardInterstitialId;
    }

    /**
     * 2 turns interstitials off.
     */
    public static int getPassiveAdsSwitch() {
        return passiveAdsSwitch;
    }
}
