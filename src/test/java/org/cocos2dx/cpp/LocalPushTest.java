/*
 * Robolectric tests of the local push reminders. With push states set through ShadowJniHelper,
 * JniHelper.OnAppEnterBackground schedules alarms that are told apart by request code, and
 * OnAppEnterForground cancels them. LocalPushAlarmReceiver turns an alarm's intent into the
 * notification of its pushId. Each test launches a fresh AppActivity through TestApp, and alarms()
 * reads the shadow AlarmManager back while checking each alarm's action and pushId.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.yunbu.sudoku.puzzle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    /**
     * One day, 86,400,000 ms: the daily alarm's repeat interval and the window for its first
     * trigger.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The scheduled alarms by request code, each checked to carry its push id. */
    private static Map<Integer, ScheduledAlarm> alarms(AppActivity activity) {
        Map<Integer, ScheduledAlarm> byCode = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            int code = shadowOf(alarm.operation).getRequestCode();
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("android.intent.action.sudoku.push.local", intent.getAction());
            // Codes 1 to 4 carry their own code as pushId, and code 5 carries 4, so the two weekly
            // alarms share one push; a missing extra reads -1 and fails.
            assertEquals(Math.min(code, 4), intent.getIntExtra("pushId", -1));
            byCode.put(code, alarm);
        }
        return byCode;
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void backgroundSchedulesEachStateAndForegroundCancelsThem() throws Exception {
        AppActivity activity = TestApp.launch();
        ShadowJniHelper.setPushStates(1, 1, 60, 1);
        // Read just before the call, so the delayed alarms' triggers are checked against it within
        // 2 s.
        long now = System.currentTimeMillis();
        JniHelper.OnAppEnterBackground();
        Map<Integer, ScheduledAlarm> alarms = alarms(activity);
        assertEquals(5, alarms.size());

        // State 1 gives a one-shot alarm 600,000 ms (ten minutes) ahead.
        assertEquals(now + 600_000, alarms.get(1).triggerAtTime, 2000);
        assertEquals(0, alarms.get(1).interval);

        Calendar daily = at(alarms.get(2).triggerAtTime);
        assertEquals(20, daily.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, daily.get(Calendar.MINUTE));
        assertTrue(alarms.get(2).triggerAtTime > now - 5000 && alarms.get(2).triggerAtTime <= now + DAY);
        assertEquals(DAY, alarms.get(2).interval);

        // The third state is a delay in seconds: 60 s would give now + 60,000 ms, yet the alarm is
        // set at now + 180,000.
        assertEquals("a delay under 180 s is raised to 180 s", now + 180_000, alarms.get(3).triggerAtTime, 2000);

        // Indexed by request code, with entries 0 to 3 only as padding, so code 4 expects
        // Wednesday and code 5 Saturday, both at 12:00 within the coming week.
        int[] weekdays = {0, 0, 0, 0, Calendar.WEDNESDAY, Calendar.SATURDAY};
        for (int code = 4; code <= 5; code++) {
            Calendar weekly = at(alarms.get(code).triggerAtTime);
            assertEquals(weekdays[code], weekly.get(Calendar.DAY_OF_WEEK));
            assertEquals(12, weekly.get(Calendar.HOUR_OF_DAY));
            assertTrue(weekly.getTimeInMillis() >= now - 3000 && weekly.getTimeInMillis() <= now + 7 * DAY);
        }

        JniHelper.OnAppEnterForground();
        assertEquals(0, alarms(activity).size());
    }

    @Test
    public void pushStatesSelectWhichAlarmsAndWhen() throws Exception {
        AppActivity activity = TestApp.launch();
        // Compared with the first test, 0 in the first and last states leaves out codes 1, 4 and
        // 5, and daily state 2 begins a day later.
        ShadowJniHelper.setPushStates(0, 2, 3_000_000, 0);
        long now = System.currentTimeMillis();
        JniHelper.OnAppEnterBackground();
        Map<Integer, ScheduledAlarm> alarms = alarms(activity);
        assertEquals(2, alarms.size());
        Calendar tomorrow = at(now);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar daily = at(alarms.get(2).triggerAtTime);
        assertEquals("state 2 starts tomorrow", tomorrow.get(Calendar.DAY_OF_YEAR), daily.get(Calendar.DAY_OF_YEAR));
        assertEquals(20, daily.get(Calendar.HOUR_OF_DAY));
        // 3,000,000 s gives 3,000,000,000 ms, about 34.7 days; the L suffix is needed since that
        // is above the int maximum of 2,147,483,647.
        assertEquals(now + 3_000_000_000L, alarms.get(3).triggerAtTime, 2000);
    }

    @Test
    public void theAlarmPostsTheNotificationOfItsPushId() throws Exception {
        AppActivity activity = TestApp.launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Each row holds a pushId, a title, a text and the colour expected at the large icon's
        // centre; -1 sends the intent with no pushId extra, which must give push 1's texts and
        // colour.
        int[][] expected = {
                {-1, R.string.notification_title_1, R.string.notification_text_1, Color.rgb(76, 175, 80)},
                {2, R.string.notification_title_2, R.string.notification_text_2, Color.rgb(255, 152, 0)},
                {3, R.string.notification_title_3, R.string.notification_text_3, Color.rgb(233, 30, 99)},
                {4, R.string.notification_title_4, R.string.notification_text_4, Color.rgb(103, 58, 183)},
        };
        for (int[] push : expected) {
            Intent alarm = new Intent("android.intent.action.sudoku.push.local");
            if (push[0] != -1) {
                alarm.putExtra("pushId", push[0]);
            }
            new LocalPushAlarmReceiver().onReceive(activity, alarm);
            // The notification is posted with the pushId as its id, or -1 when the extra was
            // missing.
            Notification notification = shadowOf(manager).getNotification(push[0]);
            assertEquals(activity.getString(push[1]), notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(activity.getString(push[2]), notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(R.drawable.ic_notification_0, notification.getSmallIcon().getResId());
            assertEquals("sudoku-notification-channel-default", notification.getChannelId());
            Bitmap large = ((BitmapDrawable) notification.getLargeIcon().loadDrawable(activity)).getBitmap();
            assertEquals(push[3], large.getPixel(large.getWidth() / 2, large.getHeight() / 2));
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
            // The default 0 differs from every expected id, so -1 must also be written into the
            // opening intent.
            assertEquals(push[0], open.getIntExtra("push_id", 0));
        }
    }
}
