package com.cytenia.adapter.admob.utils;

import android.text.TextUtils;

import java.util.Locale;

public class AdMobUtils {

    /**
     * The short network name of a mediation adapter class name, e.g.
     * "com.google.ads.mediation.ironsource.IronSourceMediationAdapter" gives "ironsource";
     * "unknown" when there is none.
     */
    public static String fixAdNetwork(String adapterClassName) {
        if (TextUtils.isEmpty(adapterClassName)) {
            return "unknown";
        }
        String name = adapterClassName.substring(adapterClassName.lastIndexOf('.') + 1);
        name = name.replaceFirst("(Mediation)?(Rtb)?Adapter$", "");
        return name.isEmpty() ? "unknown" : name.toLowerCase(Locale.ROOT);
    }
}
