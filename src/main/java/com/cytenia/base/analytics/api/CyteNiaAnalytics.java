/*
 * Singleton that sends analytics events. The level and guide helpers each build a Bundle and call
 * logCustomEvent. That method converts the Bundle to a JSON object of the form {"event": name,
 * "params": {...}} and posts it to the backend's "/event" path with no callback, so the outcome
 * shows only in BackendRequest's log.
 */
package com.cytenia.base.analytics.api;

import android.os.Bundle;

import com.cytenia.base.common.net.BackendRequest;
import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONObject;

/**
 * The SDK's analytics: each call sends one event, with its parameters, to the backend.
 */
public class CyteNiaAnalytics {
    private static final String TAG = "com.cytenia.analytics";
    /**
     * volatile for the double-checked creation in getInstance.
     */
    private static volatile CyteNiaAnalytics instance;

    private CyteNiaAnalytics() {
    }

    public static CyteNiaAnalytics getInstance() {
        if (instance == null) {
            synchronized (CyteNiaAnalytics.class) {
                if (instance == null) {
                    instance = new CyteNiaAnalytics();
                }
            }
        }
        return instance;
    }

    public void onLevelEnter(String level) {
        Bundle params = new Bundle();
        params.putString("level", level);
        logCustomEvent("level_enter", params);
    }

    public void onLevelWin(String level, int score) {
        Bundle params = new Bundle();
        params.putString("level", level);
        params.putInt("score", score);
        logCustomEvent("level_win", params);
    }

    public void onLevelFailed(String level, int score) {
        Bundle params = new Bundle();
        params.putString("level", level);
        params.putInt("score", score);
        logCustomEvent("level_failed", params);
    }

    public void onGuideClick(int step) {
        Bundle params = new Bundle();
        params.putInt("step", step);
        logCustomEvent("guide_click", params);
    }

    /**
     * No Bundle gives an empty "params" object.
     */
    public void logCustomEvent(String name) {
        logCustomEvent(name, null);
    }

    public void logCustomEvent(String name, Bundle params) {
        JSONObject body = new JSONObject();
        JSONObject values = new JSONObject();
        try {
            if (params != null) {
                for (String key : params.keySet()) {
                    // JSONObject.wrap turns Bundle values such as strings, numbers, arrays and
                    // collections into JSON values. A value it cannot wrap becomes null, and put
                    // with null drops that key.
                    values.put(key, JSONObject.wrap(params.get(key)));
                }
            }
            body.put("event", name);
            body.put("params", values);
        } catch (Exception e) {
            LogUtils.e(TAG, "bad event " + name + ": " + e);
            return;
        }
        // A null callback makes this fire-and-forget.
        BackendRequest.post("/event", body, null);
    }
}
