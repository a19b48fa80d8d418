/*
 * Robolectric tests that drive the app's ads the way native game code would, through JniHelper.
 * They check the outcome through the native callbacks that ShadowJniHelper records, the analytics
 * events in TestApp.events, the log under AppActivity.TAG and the view tree. Some tests take the
 * network away before TestApp.launch so that the first loads fail, restore it, and then wait in
 * TestApp.runUntil for the expected callbacks and event counts.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cytenia.ads.AdsManager;
import com.cytenia.ads.api.CyteNiaAds;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    @Test
    public void rewardedVideoNotReadyLoadsThenShowsAndRewards() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored later; setting null makes the shadow
        // ConnectivityManager report no active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TestApp.launch();
        assertFalse(JniHelper.IsAdVideoReady());
        // Waits for the failed load to be reported before restoring the network, so the next
        // request starts from a failed, empty state.
        TestApp.runUntil(() -> !TestApp.events("ads_RV_loadFailed").isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Showing while no video is ready starts a load instead; the test expects a log entry
        // containing code:20004 and the loaded callback, not a completion.
        JniHelper.ShowAdVideo("level_5");
        TestApp.runUntil(() -> ShadowJniHelper.calls().contains("OnAdVideoLoadedNative()"));
        assertTrue(ShadowLog.getLogsForTag(AppActivity.TAG).stream().anyMatch(l -> l.msg.contains("code:20004")));
        assertTrue(JniHelper.IsAdVideoReady());

        // The second show plays the now-ready video, and exactly one rewarded event and one
        // complete event must appear, the rewarded one carrying this placement.
        JniHelper.ShowAdVideo("level_5");
        TestApp.runUntil(() -> ShadowJniHelper.calls().contains("OnCompleteAdVideoNative()")
                && TestApp.events("ads_RV_rewarded").size() == 1 && TestApp.events("ads_RV_complete").size() == 1);
        assertEquals("level_5", TestApp.events("ads_RV_rewarded").get(0).getJSONObject("params").get("placement"));
        for (String event : new String[]{"ads_RV_request", "ads_RV_loaded", "ads_RV_show", "ads_revenue"}) {
            assertFalse(event, TestApp.events(event).isEmpty());
        }
    }

    @Test
    public void bannerShowsHidesAndShowsAgain() throws Exception {
        AppActivity app = TestApp.launch();
        JniHelper.ShowAdBanner();
        TestApp.runUntil(() -> ShadowJniHelper.calls().contains("OnAdBannerLoadedNative()"));
        View container = (View) shownBanner(app.getWindow().getDecorView()).getParent();
        // The banner's parent container must be anchored to the bottom of the screen.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);

        JniHelper.HideAdBanner();
        // Checked without waiting, so hiding must take the banner off screen within the call.
        assertNull(shownBanner(app.getWindow().getDecorView()));
        JniHelper.ShowAdBanner();
        TestApp.runUntil(() -> shownBanner(app.getWindow().getDecorView()) != null);
        // Showing again must reuse the loaded banner, so native code gets the loaded callback only
        // once.
        assertEquals(1, Collections.frequency(ShadowJniHelper.calls(), "OnAdBannerLoadedNative()"));
    }

    @Test
    public void interstitialFromNativeCodeShowsClosesAndReloadsOnlyWhenReady() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TestApp.launch();
        TestApp.runUntil(() -> !TestApp.events("ads_interstitial_loadFailed").isEmpty());
        assertFalse(JniHelper.ShowAdInterstitial());
        shadowOf(cm).setActiveNetworkInfo(online);

        AdsManager ads = CyteNiaAds.getInstance().getAdsManager();
        TestApp.runUntil(ads::hasInterstitialAd);
        // Neither the refused show nor the background load may log a show event.
        assertTrue(TestApp.events("ads_interstitial_show").isEmpty());
        assertTrue(JniHelper.ShowAdInterstitial());
        // After the ad closes it is reloaded, giving two loaded events in total (one after the
        // network returned, one reload) and a single show event.
        TestApp.runUntil(() -> ShadowLog.getLogsForTag(AppActivity.TAG).stream().anyMatch(l -> l.msg.contains("[AdInterstitial]=>onAdClose"))
                && ads.hasInterstitialAd() && TestApp.events("ads_interstitial_show").size() == 1
                && TestApp.events("ads_interstitial_loaded").size() == 2);
        // A show started from native code carries an empty location.
        assertEquals("", TestApp.events("ads_interstitial_show").get(0).getJSONObject("params").get("location"));
    }

    @Test
    public void consentFormShowsAfterAdInitUntilConsentIsObtained() throws Exception {
        AppActivity app = TestApp.launch();
        // The first launch must bring up a consent dialog while the consent status is REQUIRED.
        TestApp.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(app);
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consent.getConsentStatus());
        ShadowDialog.getLatestDialog().dismiss();

        // After a second launch, consent must read OBTAINED and a video must load, with no further
        // dialog shown.
        TestApp.launch();
        TestApp.runUntil(() -> ShadowJniHelper.calls().contains("OnAdVideoLoadedNative()"));
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** The banner on screen under view, null when none. */
    private static View shownBanner(View view) {
        // Depth-first search in which the first shown AdView wins; isShown is false when the view
        // or any ancestor is not visible.
        if (view instanceof AdView && view.isShown()) {
            return view;
        }
        // A view that is not a ViewGroup ends the loop at once and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View banner = shownBanner(((ViewGroup) view).getChildAt(i));
            if (banner != null) {
                return banner;
            }
        }
        return null;
    }
}
