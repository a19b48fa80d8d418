/*
 * Bridges the Cocos2d-x native game code and the Android activity through static methods. Native
 * code calls in to show ads, start purchases, share, or log analytics, and Java code reports ad
 * and purchase events back through the native methods. Calls that touch the activity or the
 * analytics SDKs are posted to the UI thread, and callbacks into native code are posted to the
 * engine's GL thread. All of this goes through the static app field. runOnUI and runOnGL silently
 * drop work while app is null, but several methods use app directly and need it set first.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cytenia.ads.api.CyteNiaAds;
import com.cytenia.base.analytics.api.CyteNiaAnalytics;

import java.util.Timer;
import java.util.TimerTask;

class JniHelper
{
	/**
	 * Must point at the running activity before any bridge call; it is read from whatever thread
	 * native code or a timer calls on.
	 */
	public static AppActivity app;

	/**
	 * Posts to the activity's UI thread, or does nothing when app is null, so calls made before
	 * app is set are lost rather than queued.
	 */
	private static void runOnUI(Runnable runnable){
		if(app != null){
			app.runOnUiThread(runnable);
		}
	}
	/**
	 * Follows the same null rule as runOnUI, but posts to the GL thread, where the native
	 * callbacks are made.
	 */
	private static void runOnGL(Runnable runnable){
		if(app != null){
			app.runOnGLThread(runnable);
		}
	}

	public static void tjLevelStart(int day, int level, int loop){
		// Level ids are built as day_level, so day 3 level 12 is reported as 3_12; a replay
		// reports the same enter event as a start.
		runOnUI(() -> CyteNiaAnalytics.getInstance().onLevelEnter(day+"_"+level));
	}
	public static void tjLevelReplay(int day, int level, int loop){
		runOnUI(() -> CyteNiaAnalytics.getInstance().onLevelEnter(day+"_"+level));
	}
	public static void tjLevelFinish(int day, int level, int score, int time){
		// A finish is reported as a win and a quit as a failure, and each carries the score.
		runOnUI(() -> CyteNiaAnalytics.getInstance().onLevelWin(day+"_"+level, score));
	}
	public static void tjLevelQuit(int day, int level, int score){
		runOnUI(() -> CyteNiaAnalytics.getInstance().onLevelFailed(day+"_"+level, score));
	}


	public static void ShakePhone(){
		runOnUI(() -> app.ShakePhone());
	}

	public static void ExitGame(){
		runOnUI(() -> app.ExitGame());
	}

	public static void ShareJigsawImage(String file){
		runOnUI(() -> app.ShareJigsawImage(file));
	}

	public static void SendEmail(){
		runOnUI(() -> app.SendEmail());
	}

	public static void RateUS(){
		runOnUI(() -> app.RateUS());
	}

	/**
	 * Gives the "1.0.0" default until the activity has read the installed version.
	 */
	public static final String GetAppVersion()
	{
		return AppActivity.AppVersion;
	}

	//for notification
	public static void OnOpenByNotification(int pushId) {
		// Forwards the notification's push id to native code on the GL thread.
		runOnGL(() -> OnOpenByNotificationNative(pushId));
	}
	public static native void OnAppEnterBackgroundNative();
	public static native int[] GetLocalPushStatesNative();
	public static native String GetFirstExitLocationStrNative();
	public static native void OnOpenByNotificationNative(int push_id);
	public static native void OnPurchasedNative(String sku);
	public static native void OnPurchasedTokenNative(String sku, String token);
	public static native void OnSubInValidNative();
	public static native void OnCompleteAdVideoNative();
	public static native void OnAdVideoLoadedNative();
	public static native void OnAdBannerLoadedNative();
	public static native void OnTapjoySpendCureencyNative(int currency_count);
    public static native void OnTapJoyPlacementCloseNative();

	/**
	 * Entering the background schedules local pushes, and returning to the foreground cancels
	 * them. Both methods return early when app is null and run on the calling thread instead of
	 * being posted.
	 */
	public static void OnAppEnterBackground() {
		if (app == null) {
			return;
		}
		app.SetLocalPush();
	}

	public static void OnAppEnterForground() {
		if (app == null) {
			return;
		}
		app.CancelLocalPush();
	}

	public static boolean IsAdVideoReady(){
		// Unlike the posting helpers, this dereferences app on the calling thread, so app must be
		// set, and the readiness answer is returned at once.
		return app.IsAdVideoReady();
	}

	public static void ShowAdVideo(String scene){
		runOnUI(() -> app.ShowAdVideo(scene));
	}

	public static void OnCompleteAdVideo(){
		// Reports completion to native code 100 ms later. The timer thread then hops to the GL
		// thread, and each call creates its own Timer, which ends after its one task.
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnGL(() -> OnCompleteAdVideoNative());
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 100);
	}

	public static void OnAdVideoLoaded(){
		runOnGL(() -> OnAdVideoLoadedNative());
	}

	//banner
	public static void ShowAdBanner(){
		runOnUI(() -> app.ShowAdBanner());
	}
	public static void HideAdBanner(){
		runOnUI(() -> app.HideAdBanner());
	}

	public static void OnAdBannerLoaded(){
		runOnGL(() -> OnAdBannerLoadedNative());
	}

	//interstitial
	public static boolean ShowAdInterstitial(){
		// Readiness is checked on the caller's thread and returned immediately, while the show
		// itself is posted to the UI thread and happens later; false means nothing is shown.
		boolean r = app.IsAdInterstitialReady();
		if (r){
			runOnUI(() -> app.ShowAdInterstitial());
		}
		return r;
	}


	//in app purchase
	public static void Purchase(String sku, String pay_scene, boolean is_first)
	{
		// Calls app.runOnUiThread directly instead of runOnUI, so app must be non-null here.
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				app.Purchase(sku, pay_scene, is_first);
			}
		});
	}

	public static void OnPurchased(String sku){
		// Waits 50 ms on a one-off Timer thread and then posts the native callback to the GL
		// thread; cancel ends that timer thread after its single task.
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						OnPurchasedNative(sku);
					}
				});
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 50);
	}

	public static void OnPurchasedToken(final String sku, final String token){
		// Uses the same 50 ms delay and GL-thread hop as OnPurchased, and also passes the purchase
		// token along with the sku.
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						OnPurchasedTokenNative(sku, token);
					}
				});
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 50);
	}

	public static void ConsumeOrder(String token){
		// ConsumeOrder, CheckSubValid and OnSubInValid use app directly, so app must be set; the
		// first two run on the UI thread, and OnSubInValid runs its native callback on the GL
		// thread.
		app.runOnUiThread(() -> app.ConsumeOrder(token));
	}

	public static void CheckSubValid(){
		app.runOnUiThread(() -> app.CheckSubValid());
	}

	public static void OnSubInValid(){
		app.runOnGLThread(() -> OnSubInValidNative());
	}

	public static void tjAdjust(String adjustToken){
		// Builds a new Adjust event from the token and tracks it on the UI thread.
		runOnUI(() -> Adjust.trackEvent(new AdjustEvent(adjustToken)));
	}

	public static void tjGuideStep(int step){
		runOnUI(() -> CyteNiaAnalytics.getInstance().onGuideClick(step));
	}

	public static void tjRVButtonShow(String placement){
		runOnUI(() -> CyteNiaAds.getInstance().onRVButtonShow(placement));
	}

	public static void tjRVButtonClick(String placement){
		runOnUI(() -> CyteNiaAds.getInstance().onRVButtonClick(placement));
	}

	public static void tjRVGameRewarded(String ad_placement){
		runOnUI(() -> CyteNiaAds.getInstance().onGameRewarded(ad_placement));
	}

    public static void tjEventS(String event, String key, String value)
    {
        runOnUI(() -> {
			// Each call sends a single key-value pair in a fresh Bundle, with value stored under
			// key.
			Bundle b = new Bundle();
			b.putString(key, value);
			CyteNiaAnalytics.getInstance().logCustomEvent(event, b);
		});
    }

    public static void tjEvent(String event)
    {
		runOnUI(() -> CyteNiaAnalytics.getInstance().logCustomEvent(event));
    }

    public static void ShowTapjoy()
    {
    }
    public static boolean IsTapjoyReady()
    {
        return false;
    }


    public static void CheckTapjoyCurrency()
    {
    }

    public static void OnTapjoySpendCureency(int currency)
    {
    }

    public static void OnTapJoyPlacementClose()
    {

    }

    public static void tjCurrencyObtain(String currencyName, int currencyAmount, String store_type, String store_id)
    {

    }
    public static void tjCurrencyConsum(String currencyName, int currencyAmount, String category_type, String category_id)
    {
    }

	public static void RequestAd(){

	}
	public static void SetAdsMuted(boolean muted)
	{

	}

}
