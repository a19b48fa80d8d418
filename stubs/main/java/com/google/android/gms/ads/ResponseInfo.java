/*
 * Stand-in for Google Mobile Ads' ResponseInfo: the mediation adapter that served an ad. The
 * stand-in's mediation serves its adapters in turn.
 */
package com.google.android.gms.ads;

public class ResponseInfo {
    static final String[] ADAPTERS = {"com.google.ads.mediation.admob.AdMobAdapter",
            "com.google.ads.mediation.ironsource.IronSourceMediationAdapter"};
    private static int served;

    private final String adapterClassName;

    ResponseInfo() {
        adapterClassName = ADAPTERS[served++ % ADAPTERS.length];
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }
}
