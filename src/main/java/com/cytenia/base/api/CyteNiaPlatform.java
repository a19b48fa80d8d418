/*
 * Static entry point the host activity calls from its lifecycle. onCreate must come first: it
 * binds ZeusOSSDK to the activity, reads the settings and starts Adjust if an app token is set.
 * Resume and pause also reach Adjust. Every method then dispatches to the ZeusOSSDK lifecycle
 * listeners in registration order.
 */
package com.cytenia.base.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.api.lifecycle.ActivityLifecycleAdapter;
import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONObject;

/**
 * The SDK's entry point for the host activity.
 */
public class CyteNiaPlatform {
    private static final String TAG = "com.cytenia.platform";

    /**
     * The host activity calls these from its own lifecycle; each call is handed on to every
     * listener registered with ZeusOSSDK.addLifecycleListener.
     */
    public static class Lifecycle {

        /**
         * Binds the SDK to the activity, reads its settings and starts Adjust with the settings'
         * app token.
         */
        public static void onCreate(Activity activity) {
            // Has to precede getSettings, which needs the context that init stores.
            ZeusOSSDK.getInstance().init(activity);
            JSONObject adjust = ZeusOSSDK.getInstance().getSettings().optJSONObject("adjust");
            // With no "adjust" object or an empty appToken, Adjust is not configured and an error
            // is logged. Listeners are still told of onCreate.
            if (adjust != null && !adjust.optString("appToken").isEmpty()) {
                // Any environment other than exactly "production", including "Production" or a
                // missing value, selects sandbox.
                String environment = "production".equals(adjust.optString("environment"))
                        ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
                AdjustConfig config = new AdjustConfig(activity.getApplicationContext(),
                        adjust.optString("appToken"), environment);
                // Verbose Adjust logging is set in both environments.
                config.setLogLevel(LogLevel.VERBOSE);
                Adjust.onCreate(config);
            } else {
                LogUtils.e(TAG, "no Adjust app token in the settings");
            }
            // Only listeners registered before this call receive onCreate; later ones first hear
            // of onStart or onResume.
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onCreate(activity);
            }
        }

        public static void onStart() {
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onStart();
            }
        }

        public static void onRestart() {
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onRestart();
            }
        }

        public static void onResume() {
            // Adjust is told before the SDK's own listeners.
            Adjust.onResume();
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onResume();
            }
        }

        public static void onPause() {
            // As in onResume, Adjust is told first.
            Adjust.onPause();
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onPause();
            }
        }

        public static void onStop() {
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onStop();
            }
        }

        public static void onDestroy() {
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onDestroy();
            }
        }

        public static void onBackPressed() {
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onBackPressed();
            }
        }

        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }

        public static void onNewIntent(Intent intent) {
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onNewIntent(intent);
            }
        }

        public static void onConfigurationChanged(Configuration newConfig) {
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onConfigurationChanged(newConfig);
            }
        }

        public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (ActivityLifecycleAdapter listener : listeners()) {
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        /**
         * Returns the live copy-on-write list. Each loop iterates a snapshot, so a listener added
         * during a dispatch gets only later callbacks.
         */
        private static Iterable<ActivityLifecycleAdapter> listeners() {
            return ZeusOSSDK.getInstance().getLifecycleListeners();
        }
    }
}
