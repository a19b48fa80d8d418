package com.cytenia.ads.analytics;

import android.os.Bundle;

import com.cytenia.base.analytics.api.CyteNiaAnalytics;

/**
 * The ad events: each call sends one analytics event carrying its arguments.
 */
public class AdsEventManager {

    public static void onAdsEventNoParams(String eventName) {
        CyteNiaAnalytics.getInstance().logCustomEvent(eventName, new Bundle());
    }

    /**
     * @param loadTime whole seconds the load took
     */
    public static void onAdsEventLoadedWithParams(String eventName, String adUnitId, int loadTime) {
        Bundle params = new Bundle();
        params.putString("ad_unit_id", adUnitId);
        params.putInt("load_time", loadTime);
        CyteNiaAnalytics.getInstance().logCustomEvent(eventName, params);
    }

    public static void onAdsEventWithParams(String eventName, String location, String network) {
        Bundle params = new Bundle();
        params.putString("location", location);
        params.putString("network", network);
        CyteNiaAnalytics.getInstance().logCustomEvent(eventName, params);
    }

    /**
     * @param revenue in micros of the currency
     */
    public static void onAdsRevenue(String adType, String adUnitId, String network, String precision, long revenue, String currency) {
        Bundle params = new Bundle();
        params.putString("ad_type", adType);
        params.putString("ad_unit_id", adUnitId);
        params.putString("network", network);
        params.putString("precision", precision);
        params.putLong("revenue_micros", revenue);
        params.putString("currency", currency);
        CyteNiaAnalytics.getInstance().logCustomEvent("ads_revenue", params);
    }

    /**
     * A rewarded video treated as closed on resume because its close callback never came.
     */
    public static void onAdsEventNoCloseCallback(String network) {
        Bundle params = new Bundle();
        params.putString("network", network);
        CyteNiaAnalytics.getInstance().logCustomEvent("ads_RV_noCloseCallback", params);
    }
}
