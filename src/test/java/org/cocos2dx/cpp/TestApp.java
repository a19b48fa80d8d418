package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.cytenia.backend.BackendServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as Android and native code would, for the tests. */
final class TestApp {
    /** Singletons that outlive a test in Robolectric's shared class loader. */
    private static final String[] SINGLETONS = {
            "com.cytenia.base.ZeusOSSDK", "com.cytenia.base.analytics.api.CyteNiaAnalytics",
            "com.cytenia.ads.api.CyteNiaAds", "com.cytenia.ads.RewardVideoAdManager",
            "com.cytenia.ads.InterstitialAdManager", "com.cytenia.ads.BannerAdManager",
            "com.cytenia.googleiap.api.ZeusGoogleBilling", "com.cytenia.googleiap.BillingManager",
            "com.cytenia.googleiap.SkuCatalog", "com.cytenia.googleiap.VerificationManager",
    };

    static ActivityController<AppActivity> controller;

    /** A fresh SDK, backend and native stand-in, then AppActivity created, started and resumed. */
    static AppActivity launch() throws Exception {
        return launch(null);
    }

    static AppActivity launch(Intent intent) throws Exception {
        reset();
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        return controller.get();
    }

    static void reset() throws Exception {
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        stopTimers(field.get(null));
                        field.set(null, null);
                    }
                }
            } catch (ClassNotFoundException ignored) {
                // not part of this build
            }
        }
        BackendServer.start();
        BackendServer.reset();
        ShadowJniHelper.reset();
        BillingClient.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE);
        Adjust.setOfflineMode(true);
        JniHelper.app = null;
        AppActivity.app = null;
    }

    /** Stops the retry timers an ads manager left running, so they can't load in a later test. */
    private static void stopTimers(Object singleton) throws Exception {
        if (singleton == null) {
            return;
        }
        for (Field field : singleton.getClass().getDeclaredFields()) {
            if (field.getType() == java.util.Timer.class) {
                field.setAccessible(true);
                java.util.Timer timer = (java.util.Timer) field.get(singleton);
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

    /** Runs the main looper (its clock too) and waits for other threads until done is true. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The analytics events named so that reached the backend stand-in. */
    static List<JSONObject> events(String name) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject event : BackendServer.received("/event")) {
            if (event.optString("event").equals(name)) {
                result.add(event);
            }
        }
        return result;
    }
}
