/* Stand-in for Google Mobile Ads' InterstitialAd (see StandInAd). */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

public class InterstitialAd extends StandInAd {
    private InterstitialAd() {
        super(8_000);
    }

    /**
     * The ad unit ID and request go unused here, unlike the real SDK.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        request(context, InterstitialAd::new, callback);
    }

    public void show(Activity activity) {
        present(null);
    }
}
