/*
 * Tests the app activity's startup and its JniHelper entry points: screen setup, notification
 * channel, version, a second instance, push opens, lifecycle fan-out, analytics, tjAdjust,
 * vibration and exit. Calls sent to native code show up as strings in ShadowJniHelper.calls().
 * Analytics show up in TestApp.events(name) as JSON objects that each carry a "params" object.
 * Some effects arrive asynchronously, so tests poll with TestApp.runUntil before they assert.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.WindowManager;

import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.api.lifecycle.ActivityLifecycleAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Test
    public void launchSetsUpTheAppAndASecondInstanceStopsAfterBaseSetup() throws Exception {
        AppActivity activity = TestApp.launch();
        assertSame(activity, JniHelper.app);
        assertSame(activity, ZeusOSSDK.getInstance().getActivity());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertTrue(activity.getGLSurfaceView().getKeepScreenOn());
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("sudoku-notification-channel-default"));
        assertEquals("1.1.0", AppActivity.AppVersion);
        assertEquals("1.1.0", JniHelper.GetAppVersion());

        // A second activity that is not the task root must leave JniHelper.app pointing at the
        // first one, yet it still gets a GL surface view from base setup.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertSame(activity, JniHelper.app);
        assertTrue(second.get().getGLSurfaceView() != null);
    }

    @Test
    public void openFromPushLogsTheOpenAndTellsNativeCodeOnlyForId4() throws Exception {
        // A push_id of 4 must produce both the native call and a push_open event. The event stores
        // the id as the string "4".
        TestApp.launch(new Intent().putExtra("push_id", 4));
        TestApp.runUntil(() -> ShadowJniHelper.calls().contains("OnOpenByNotificationNative(4)")
                && TestApp.events("push_open").size() == 1);
        assertEquals("4", TestApp.events("push_open").get(0).getJSONObject("params").get("push_id"));

        // An intent without push_id logs nothing. push_id 2 logs a second push_open but makes no
        // native call.
        TestApp.controller.newIntent(new Intent());
        TestApp.controller.newIntent(new Intent().putExtra("push_id", 2));
        // The test waits for at least two events and then asserts exactly two, so any extra event
        // would fail it.
        TestApp.runUntil(() -> TestApp.events("push_open").size() >= 2);
        assertEquals(2, TestApp.events("push_open").size());
        assertEquals("2", TestApp.events("push_open").get(1).getJSONObject("params").get("push_id"));
        assertEquals(1, ShadowJniHelper.calls().stream()
                .filter(call -> call.startsWith("OnOpenByNotificationNative")).count());
    }

    @Test
    public void everyLifecycleCallReachesTheRegisteredListeners() throws Exception {
        AppActivity activity = TestApp.launch();
        List<String> seen = new ArrayList<>();
        // The listener is added after launch, so the start and resume from launch are not
        // recorded.
        ZeusOSSDK.getInstance().addLifecycleListener(new ActivityLifecycleAdapter() {
            @Override public void onStart() { seen.add("start"); }
            @Override public void onRestart() { seen.add("restart"); }
            @Override public void onResume() { seen.add("resume"); }
            @Override public void onPause() { seen.add("pause"); }
            @Override public void onStop() { seen.add("stop"); }
            @Override public void onDestroy() { seen.add("destroy"); }
            @Override public void onBackPressed() { seen.add("back"); }
            @Override public void onNewIntent(Intent intent) { seen.add("newIntent"); }
            @Override public void onConfigurationChanged(Configuration config) { seen.add("config"); }
            @Override public void onActivityResult(int request, int result, Intent data) {
                seen.add("result " + request);
            }
            @Override public void onRequestPermissionsResult(int request, String[] p, int[] r) {
                seen.add("permissions " + request);
            }
        });
        // Android's restart path runs onStart before onResume, which is why "restart" is followed
        // by "start" in the expected list.
        TestApp.controller.pause().stop().restart().resume().newIntent(new Intent());
        activity.onActivityResult(7, 0, null);
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);
        activity.onConfigurationChanged(new Configuration());
        activity.onBackPressed();
        TestApp.controller.pause().stop().destroy();
        assertEquals(List.of("pause", "stop", "restart", "start", "resume", "newIntent",
                "result 7", "permissions 9", "config", "back", "pause", "stop", "destroy"),
                seen);
    }

    @Test
    public void analyticsCallsReachTheBackendWithTheirValues() throws Exception {
        TestApp.launch();
        // tjLevelStart and tjLevelReplay both log level_enter, which gives the count of 2. The
        // first two arguments are joined with an underscore, so 3 and 12 become "3_12".
        JniHelper.tjLevelStart(3, 12, 0);
        JniHelper.tjLevelReplay(3, 12, 1);
        JniHelper.tjLevelFinish(3, 12, 900, 60);
        JniHelper.tjLevelQuit(4, 1, 20);
        JniHelper.tjGuideStep(5);
        JniHelper.tjEventS("hint_used", "mode", "easy");
        JniHelper.tjEvent("daily_open");
        // Only the last event is awaited, and the earlier ones are assumed to have arrived by
        // then.
        TestApp.runUntil(() -> TestApp.events("daily_open").size() == 1);
        assertEquals(2, TestApp.events("level_enter").size());
        assertEquals("3_12", params("level_enter").getString("level"));
        assertEquals("3_12", params("level_win").getString("level"));
        assertEquals(900, params("level_win").getInt("score"));
        assertEquals("4_1", params("level_failed").getString("level"));
        assertEquals(20, params("level_failed").getInt("score"));
        assertEquals(5, params("guide_click").getInt("step"));
        assertEquals("easy", params("hint_used").getString("mode"));
    }

    private static JSONObject params(String event) throws Exception {
        return TestApp.events(event).get(0).getJSONObject("params");
    }

    @Test
    public void tjAdjustTracksTheEventOnTheStartedAdjustSdk() throws Exception {
        TestApp.launch();
        // Success shows only as a log line that contains both "Added package" and the token.
        JniHelper.tjAdjust("abc123");
        TestApp.runUntil(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("Added package") && log.msg.contains("abc123")));
    }

    @Test
    public void shakePhoneVibratesWithAClick() throws Exception {
        AppActivity activity = TestApp.launch();
        JniHelper.ShakePhone();
        Vibrator vibrator = activity.getSystemService(VibratorManager.class).getDefaultVibrator();
        assertEquals(android.os.VibrationEffect.EFFECT_CLICK, shadowOf(vibrator).getEffectId());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitGameFinishesAndEndsTheProcess() throws Exception {
        AppActivity activity = TestApp.launch();
        // -1 is a marker value that shows whether checkExit ran at all.
        int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        // The security manager allows everything except exit. It records the exit code and throws,
        // so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            JniHelper.ExitGame();
        } catch (SecurityException expected) {
            // System.exit reached
        } finally {
            // Restored in finally so that later tests do not run under the exit-blocking manager.
            System.setSecurityManager(previous);
        }
        assertEquals(0, status[0]);
        assertTrue(activity.isFinishing());
    }
}
