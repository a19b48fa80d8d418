/*
 * Not part of Google Mobile Ads: what this build's stand-ins of its full-screen ads
 * (InterstitialAd, RewardedAd) share. A load is answered on the main looper (no network: error 2);
 * a show runs the SDK's callback order: showed, impression, paid event, reward, dismissed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public abstract class StandInAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ResponseInfo responseInfo = new ResponseInfo();
    private final long valueMicros;
    private OnPaidEventListener paidListener;
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };
    private boolean shown;

    protected StandInAd(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    /** The error a request gets now, null when it can be filled. */
    static LoadAdError requestError(Context context) {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return info != null && info.isConnected() ? null : new LoadAdError(2, "Network error.");
    }

    protected static <T extends StandInAd> void request(Context context, Supplier<T> fill, AdLoadCallback<T> callback) {
        MAIN.post(() -> {
            LoadAdError error = requestError(context);
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(fill.get());
            }
        });
    }

    /** Shows the ad once; reward, if any, runs when the ad finishes, before it is dismissed. */
    protected void present(Runnable reward) {
        MAIN.post(() -> {
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            shown = true;
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            if (paidListener != null) {
                paidListener.onPaidEvent(new AdValue(valueMicros));
            }
            MAIN.post(() -> {
                if (reward != null) {
                    reward.run();
                }
                callback.onAdDismissedFullScreenContent();
            });
        });
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
