/*
 * Stand-in for Google Mobile Ads' banner view: a plain View of the ad size. A load is answered on
 * the main looper; once loaded and on screen it reports an impression and its paid event.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the ID; the real AdView needs an ad unit ID set before it can load.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public void loadAd(AdRequest request) {
        StandInAd.MAIN.post(() -> {
            if (adListener == null) {
                return;
            }
            LoadAdError error = StandInAd.requestError(getContext());
            if (error != null) {
                adListener.onAdFailedToLoad(error);
                return;
            }
            responseInfo = new ResponseInfo();
            adListener.onAdLoaded();
            // Visibility is checked only when the load answers, so a banner shown later reports no
            // impression or paid event here, unlike the real view.
            if (isShown()) {
                adListener.onAdImpression();
                if (paidListener != null) {
                    paidListener.onPaidEvent(new AdValue(1_500));
                }
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void destroy() {
        adListener = null;
        paidListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(getDefaultSize((int) (adSize.getWidth() * density), widthMeasureSpec),
                (int) (adSize.getHeight() * density));
    }
}
