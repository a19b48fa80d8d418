/*
 * Process-wide core of the SDK. init stores the activity and its application context, and
 * getSettings and the SharedPreferences counters depend on that context, so init must come first.
 * Settings are parsed once from the assets file through BackendRequest.read and then cached.
 * runOnMainThread posts work to a Handler on the main looper. The lifecycle listener list is read
 * by CyteNiaPlatform.Lifecycle on every dispatch.
 */
package com.cytenia.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cytenia.base.api.lifecycle.ActivityLifecycleAdapter;
import com.cytenia.base.common.net.BackendRequest;
import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's core, bound to the host activity by CyteNiaPlatform.Lifecycle.onCreate: the settings
 * file, the main thread, the lifecycle listeners and the counters kept in SharedPreferences.
 */
public class ZeusOSSDK {
    private static final String TAG = "com.cytenia.base";
    /** The SDK's settings file in the app's assets. */
    public static final String SETTINGS_FILE = "cytenia_sdk_config.json";
    private static final String PREFS = "cytenia_sdk";
    private static final String KEY_RV_COUNT = "rv_count";
    private static final String KEY_ADS_LTV = "ads_ltv_micros";
    private static final String KEY_PAY_COUNT = "pay_count";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ZeusOSSDK instance;

    /**
     * Bound to the main looper at construction, so posted work runs on the main thread whichever
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a listener register during a dispatch without a
     * ConcurrentModificationException; the running loop keeps its old snapshot.
     */
    private final List<ActivityLifecycleAdapter> lifecycleListeners = new CopyOnWriteArrayList<>();
    private Activity activity;
    /**
     * The application context outlives the activity and is what settings and preferences use.
     */
    private Context context;
    private JSONObject settings;

    private ZeusOSSDK() {
    }

    public static ZeusOSSDK getInstance() {
        if (instance == null) {
            synchronized (ZeusOSSDK.class) {
                if (instance == null) {
                    instance = new ZeusOSSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before getSettings. Otherwise context is null, the NullPointerException is caught
     * in getSettings, and empty settings are cached for the rest of the process.
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The settings file, read once; an unreadable file gives empty settings.
     */
    public synchronized JSONObject getSettings() {
        // synchronized so that first calls from the main thread and from BackendRequest's worker
        // parse the file once.
        if (settings == null) {
            try {
                settings = new JSONObject(BackendRequest.read(context.getAssets().open(SETTINGS_FILE)));
            } catch (Exception e) {
                LogUtils.e(TAG, "can't read " + SETTINGS_FILE + ": " + e);
                // An empty object makes every caller's opt reads return their defaults.
                settings = new JSONObject();
            }
        }
        return settings;
    }

    public void runOnMainThread(Runnable runnable) {
        runOnMainThread(runnable, 0);
    }

    /**
     * Even with a delay of 0 the runnable is queued, so it runs after the current main-thread
     * work, never inline.
     */
    public void runOnMainThread(Runnable runnable, long delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    public void addLifecycleListener(ActivityLifecycleAdapter listener) {
        lifecycleListeners.add(listener);
    }

    public List<ActivityLifecycleAdapter> getLifecycleListeners() {
        return lifecycleListeners;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts one more rewarded video shown. */
    public void saveRVCount() {
        // apply updates the in-memory values at once and writes to disk later, so an immediate
        // read already sees the new count; for example 3 becomes 4.
        prefs().edit().putInt(KEY_RV_COUNT, getRVCount() + 1).apply();
    }

    private int getRVCount() {
        return prefs().getInt(KEY_RV_COUNT, 0);
    }

    /** Adds ad revenue, in micros, to the lifetime total. */
    public void saveAdsLTV(long micros) {
        // Revenues are summed in micros; for example, a stored 1500 plus 2500 gives 4000.
        prefs().edit().putLong(KEY_ADS_LTV, getAdsLTV() + micros).apply();
    }

    private long getAdsLTV() {
        return prefs().getLong(KEY_ADS_LTV, 0L);
    }

    /** Counts one more completed purchase. */
    public void savePayCount() {
        prefs().edit().putInt(KEY_PAY_COUNT, getPayCount() + 1).apply();
    }

    public int getPayCount() {
        return prefs().getInt(KEY_PAY_COUNT, 0);
    }
}
