/*
 * Stand-in for the IronSource SDK's lifecycle hooks: AdMob mediation forwards the activity's
 * resume and pause; with no IronSource ads here there is nothing to pause.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
