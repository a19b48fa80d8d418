/*
 * Stand-in for Google Mobile Ads' MobileAds: initialize answers on the main looper with the status
 * of each mediation adapter.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobileAds {
    /**
     * This stub gives a fixed string; the real SDK returns its own version.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = SystemClock.uptimeMillis();
        StandInAd.MAIN.post(() -> {
            Map<String, AdapterStatus> statusMap = new LinkedHashMap<>();
            for (String adapter : ResponseInfo.ADAPTERS) {
                statusMap.put(adapter, new AdapterStatus(AdapterStatus.State.READY, "Ready",
                        (int) (SystemClock.uptimeMillis() - start)));
            }
            listener.onInitializationComplete(new InitializationStatus(statusMap));
        });
    }

    /**
     * This stub ignores the configuration; the real call applies it to later requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
