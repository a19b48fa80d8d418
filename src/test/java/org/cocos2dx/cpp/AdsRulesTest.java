/*
 * Tests the reward-video and interstitial ad managers against fake plugin ads that fill or fail on
 * a flag the test sets, and also the real banner, interstitial and rewarded ad classes. Before
 * each test, setUp builds a plain activity and initialises the SDK and the ad parameters. The
 * managers come from getInstance, so each test calls init again with its own plugin before using
 * them. Listener calls reach the shared seen list through reflective proxies as "method
 * firstArgument" strings, so assertions compare ordered lists. resumeAfter rewinds a private start
 * time by reflection to fake how long an ad has been on screen.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cytenia.adapter.admob.ad.AdMobBannerAd;
import com.cytenia.adapter.admob.ad.AdMobInterstitialAd;
import com.cytenia.adapter.admob.ad.AdMobRewardVideoAd;
import com.cytenia.ads.AdsManager;
import com.cytenia.ads.InterstitialAdManager;
import com.cytenia.ads.RewardVideoAdManager;
import com.cytenia.ads.api.listener.InitListener;
import com.cytenia.ads.api.listener.RewardAdLoadListener;
import com.cytenia.ads.api.listener.RewardVideoAdListener;
import com.cytenia.ads.core.AdsParamsManager;
import com.cytenia.ads.core.listener.IInterstitialAdListener;
import com.cytenia.ads.core.listener.IRewardAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IAdPlugin;
import com.cytenia.ads.plugins.IInterstitialAd;
import com.cytenia.ads.plugins.IRewardVideoAd;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.api.CyteNiaPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules under the ad jobs, with plugin ads that fill or fail as a test says. */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {
    /**
     * Filled by every recorder proxy that a test or rewardManager creates, in callback order.
     * JUnit builds a new instance for each test, so the list starts empty each time.
     */
    private final List<String> seen = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // initParams runs after the SDK init. The passiveAdsSwitch test shows that it rereads the
        // SDK settings, so that test calls it again after each change.
        TestApp.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZeusOSSDK.getInstance().init(activity);
        AdsParamsManager.initParams();
    }

    @Test
    public void rewardInterstitialIsLoadedWhenThePrimaryUnitFailsAndShownInItsPlace() {
        // Both units fail to load. "rv" and "ri" are the unit ids that rewardManager passes to
        // init when a second ad is given.
        FakeAd primary = new FakeAd("rv", false), second = new FakeAd("ri", false);
        RewardVideoAdManager manager = rewardManager(primary, second);
        // The primary fails with code 3 and the manager then loads the second unit once, which
        // also fails. The listener gets a single onRewardAdLoadFailed 3 for the pair.
        manager.loadRewardVideoAd();
        assertEquals(1, second.loads);
        assertEquals(List.of("onRewardAdLoadFailed 3"), seen);

        // The first hasRewardVideoAd result is ignored. The test relies on that call starting a
        // load that now fills synchronously, so the second call sees a ready ad.
        second.fill = true;
        manager.hasRewardVideoAd();
        assertTrue(manager.hasRewardVideoAd());
        // The show goes to the unit that is ready, which is the second one, so primary.shows stays
        // 0 and second.shows becomes 1.
        manager.showRewardVideoAd(activity, "s", null);
        assertEquals(List.of(0, 1), List.of(primary.shows, second.shows));
    }

    @Test
    public void aShowWithNoUnitReadyAfterAllReportsNotReadyAndLoadsAgain() {
        FakeAd rewarded = new FakeAd("rv", true);
        RewardVideoAdManager manager = rewardManager(rewarded);
        manager.loadRewardVideoAd();
        // The ad loaded but is no longer ready when show is called, as if it had expired in
        // between.
        rewarded.ready = false;
        manager.showRewardVideoAd(activity, "s", recorder(RewardVideoAdListener.class, seen));
        // The expected order is the ready event from the load, then error 20004 from the show,
        // then a second ready event because the manager reloads and the fake fills at once.
        assertEquals(List.of("onRewardAdReady", "onAdError 20004", "onRewardAdReady"), seen);
    }

    @Test
    public void adMobAdsShowAndReportTheirEventsAfterDestroyAd() throws Exception {
        // The banner is destroyed before it is ever shown. The final wait still expects it to add
        // exactly one child to the container.
        AdMobBannerAd banner = new AdMobBannerAd(activity, "b");
        banner.destroyAd();
        FrameLayout container = new FrameLayout(activity);
        banner.showAd(activity, container, "banner");
        AdMobInterstitialAd interstitial = new AdMobInterstitialAd(activity, "it");
        AdMobRewardVideoAd rewarded = new AdMobRewardVideoAd(activity, "rv");
        interstitial.loadAd(null);
        rewarded.loadAd(null);
        // The real ads load asynchronously, so the test polls until both report ready before it
        // shows them.
        TestApp.runUntil(() -> interstitial.isAdReady() && rewarded.isAdReady());
        interstitial.showAd(activity, "s");
        rewarded.showAd(activity, "s");
        // Each ad is destroyed right after its show. The wait below expects the show, completion
        // and revenue events anyway, with one revenue event for each full-screen ad.
        interstitial.destroyAd();
        rewarded.destroyAd();
        TestApp.runUntil(() -> container.getChildCount() == 1 && TestApp.events("ads_interstitial_show").size() == 1
                && TestApp.events("ads_RV_complete").size() == 1 && TestApp.events("ads_revenue").size() == 2);
    }

    @Test
    public void failedLoadsStopAfterNineRewardedAndFiveInterstitial() {
        FakeAd rewarded = new FakeAd("rv", false), interstitial = new FakeAd("it", false);
        RewardVideoAdManager rewards = rewardManager(rewarded);
        rewards.loadRewardVideoAd();
        InterstitialAdManager interstitials = InterstitialAdManager.getInstance();
        interstitials.init(plugin(interstitial), activity, "it");
        // Twenty rounds are more than either cap, so the load counts show the caps and not the
        // number of polls. The counts include the first load from loadRewardVideoAd and init.
        for (int i = 0; i < 20; i++) {
            rewards.hasRewardVideoAd();
            interstitials.hasInterstitialAd();
        }
        assertEquals(9, rewarded.loads);
        assertEquals(5, interstitial.loads);
    }

    @Test
    public void aRewardedAdStillShowingOnResumeAfter20SecondsCountsAsClosedWithReward() throws Exception {
        FakeAd rewarded = new FakeAd("rv", true);
        RewardVideoAdManager manager = rewardManager(rewarded);
        manager.loadRewardVideoAd();
        manager.showRewardVideoAd(activity, "s", recorder(RewardVideoAdListener.class, seen));
        // At 20.5 s on screen, a resume adds nothing beyond the show callbacks.
        resumeAfter(manager, 20_500);
        assertEquals(List.of("onRewardAdReady", "onVideoPlayStart", "onAdShow"), seen);
        // At 21.5 s, the resume closes the ad with reward true, and the reload that follows fills
        // at once and adds another onRewardAdReady.
        resumeAfter(manager, 21_500);
        assertEquals(List.of("onRewardAdReady", "onVideoPlayStart", "onAdShow", "onAdClose true", "onRewardAdReady"), seen);
        TestApp.runUntil(() -> TestApp.events("ads_RV_noCloseCallback").size() == 1);
        // The network value comes from FakeAd.getNetwork.
        assertEquals("fake", TestApp.events("ads_RV_noCloseCallback").get(0).getJSONObject("params").get("network"));
    }

    @Test
    public void passiveAdsSwitch2TurnsInterstitialsOff() throws Exception {
        FakeAd interstitial = new FakeAd("it", true);
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        manager.init(plugin(interstitial), activity, "it");
        assertTrue(manager.hasInterstitialAd());
        JSONObject ads = ZeusOSSDK.getInstance().getSettings().getJSONObject("ads");
        // The settings JSON is changed in place and initParams rereads it. A value of 2 must block
        // the show and a value of 1 must let it through.
        ads.put("passiveAdsSwitch", 2);
        AdsParamsManager.initParams();
        manager.showAd(activity, "s", null);
        assertEquals(0, interstitial.shows);
        ads.put("passiveAdsSwitch", 1);
        AdsParamsManager.initParams();
        manager.showAd(activity, "s", null);
        assertEquals(1, interstitial.shows);
    }

    @Test
    public void initWithNoPluginForThePlatformFailsAndLoadsNothing() throws Exception {
        // No plugin matches "NONE", so init is expected to report exactly one onFailed call. A
        // fresh AdsManager is used rather than a singleton.
        ZeusOSSDK.getInstance().getSettings().getJSONObject("ads").put("platform", "NONE");
        AdsManager ads = new AdsManager();
        ads.init(activity, recorder(InitListener.class, seen));
        assertTrue(seen.size() == 1 && seen.get(0).startsWith("onFailed"));
        assertFalse(ads.hasRewardVideoAd());
    }

    /** Resumes the app as if the ad had been on screen for showMillis. */
    private void resumeAfter(RewardVideoAdManager manager, long showMillis) throws Exception {
        // Setting showStartTime to now minus showMillis makes the manager measure that much time
        // on screen. For example, 21_500 makes the ad look 21.5 s old.
        Field showStart = RewardVideoAdManager.class.getDeclaredField("showStartTime");
        showStart.setAccessible(true);
        showStart.setLong(manager, System.currentTimeMillis() - showMillis);
        CyteNiaPlatform.Lifecycle.onResume();
        // Runs main-looper tasks that are due within the next 2 s, so any work the resume posted
        // has finished before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private RewardVideoAdManager rewardManager(FakeAd primary, FakeAd... second) {
        RewardVideoAdManager manager = RewardVideoAdManager.getInstance();
        // The second unit id is "ri" only when a second fake is given, and plugin maps that id to
        // it. Otherwise the id is an empty string.
        manager.init(plugin(primary, second), activity, "rv", second.length > 0 ? "ri" : "");
        manager.setRewardAdLoadListener(recorder(RewardAdLoadListener.class, seen));
        return manager;
    }

    /** A listener of that interface that records each call as "method firstArgument". */
    static <T> T recorder(Class<T> type, List<String> seen) {
        // Every method returns null, so the recorder fits only listener interfaces whose methods
        // return void or an object.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A call with no arguments is recorded as its bare name. For example, onAdError(20004,
            // msg) becomes "onAdError 20004".
            seen.add(method.getName() + (args == null ? "" : " " + args[0]));
            return null;
        }));
    }

    /** A plugin whose get...Ad(activity, unitId) calls hand out the fake ad of that unit. */
    private static IAdPlugin plugin(FakeAd first, FakeAd... more) {
        // Every plugin method answers with a fake ad chosen by args[1], the unit id. "ri" gives
        // more[0] when its unit matches, and any other id gives first.
        return (IAdPlugin) Proxy.newProxyInstance(IAdPlugin.class.getClassLoader(), new Class<?>[]{IAdPlugin.class},
                (proxy, method, args) -> more.length > 0 && more[0].unit.equals(args[1]) ? more[0] : first);
    }

    /** A plugin ad whose loads answer at once, filled or not; a shown ad stays up until closed. */
    private static class FakeAd implements IRewardVideoAd, IInterstitialAd {
        final String unit;
        /**
         * fill decides how the next load ends, ready is what isAdReady reports, and tests flip
         * both directly.
         */
        boolean fill, ready, showing;
        int loads, shows;
        IRewardAdListener rewardListener;
        IInterstitialAdListener interstitialListener;

        FakeAd(String unit, boolean fill) {
            this.unit = unit;
            this.fill = fill;
        }

        public void setAdListener(IRewardAdListener listener) {
            rewardListener = listener;
        }

        public void setAdListener(IInterstitialAdListener listener) {
            interstitialListener = listener;
        }

        public boolean isAdReady() {
            return ready;
        }

        public void loadAd(OnAdLoadListener listener) {
            loads++;
            // The assignment sets ready to fill, so a filled load leaves the ad ready and a failed
            // load clears it.
            if (ready = fill) {
                listener.onAdLoaded();
            } else {
                // Error code 3 is the code the manager passes on in onRewardAdLoadFailed 3.
                listener.onAdError(unit, 3, "no fill");
            }
        }

        public void showAd(Activity activity, String location) {
            shows++;
            // A show uses up the ad, so the next show needs a new load.
            ready = false;
            showing = true;
            // One fake serves both managers, and it reports to whichever listener was set. The
            // reward listener is checked first.
            if (rewardListener != null) {
                rewardListener.onAdShow();
            } else {
                interstitialListener.onAdShow();
            }
        }

        /**
         * Only clears showing. The fill and ready flags and the counters keep their values.
         */
        public void destroyAd() {
            showing = false;
        }

        public String getNetwork() {
            return "fake";
        }

        public boolean isShowing() {
            return showing;
        }

        public String getAdUnitId() {
            return unit;
        }
    }
}
