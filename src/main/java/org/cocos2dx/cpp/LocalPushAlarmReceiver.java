/*
 * Turns a local-push alarm broadcast into a system notification. The integer pushId extra picks
 * the title, text and large icon: ids 2, 3 and 4 each get their own resources, and any other value
 * falls back to set 1, including the -1 used when the intent or extra is missing. Tapping the
 * notification opens AppActivity with the id attached. The same id also serves as the notification
 * id, so a repeat of the same push replaces the earlier one.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.yunbu.sudoku.puzzle.R;

public class LocalPushAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int push_id = -1;
        if (intent != null) {
            push_id = intent.getIntExtra("pushId", -1);
        }
        Log.d(AppActivity.TAG, "LocalPushAlarmReceiver pushId:" + push_id);
        int push_title_res_id = R.string.notification_title_1;
        int push_text_res_id = R.string.notification_text_1;
        if (2 == push_id) {
            push_title_res_id = R.string.notification_title_2;
            push_text_res_id = R.string.notification_text_2;
        } else if (3 == push_id) {
            push_title_res_id = R.string.notification_title_3;
            push_text_res_id = R.string.notification_text_3;
        }else if (4 == push_id) {
            push_title_res_id = R.string.notification_title_4;
            push_text_res_id = R.string.notification_text_4;
        }

        String title = context.getString(push_title_res_id);
        String text = context.getString(push_text_res_id);
        Intent i = new Intent(context, AppActivity.class);
        // Stored under push_id, which is a different key from the pushId read from the alarm
        // intent.
        i.putExtra("push_id", push_id);
        // Stays null if creation below throws, and the builder then receives null as its content
        // intent.
        PendingIntent pIntent = null;
        try {
            // FLAG_IMMUTABLE is added from Android 12 onward. The push id is the request code, so
            // each push keeps its own PendingIntent and extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pIntent = PendingIntent.getActivity(context, push_id, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pIntent = PendingIntent.getActivity(context, push_id, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {

        }

        Notification.Builder builder = new Notification.Builder(context)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pIntent);

        // Lollipop and later use the notification drawable as the small icon, and older releases
        // use the launcher mipmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification_0);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        int push_icon_res_id = R.drawable.ic_notification_large_1;
        if (2 == push_id) {
            push_icon_res_id = R.drawable.ic_notification_large_daily;
        } else if (3 == push_id) {
            push_icon_res_id = R.drawable.ic_notification_large_restore;
        } else if (4 == push_id) {
            push_icon_res_id = R.drawable.ic_notification_large_2;
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), push_icon_res_id));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O the notification is assigned to this fixed channel id; older releases set
        // PRIORITY_HIGH instead, which channels replace.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("sudoku-notification-channel-default");
        } else {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        // Cancelling first removes any notification already shown under this id before the new one
        // is posted.
        notificationManager.cancel(push_id);
        notificationManager.notify(push_id, builder.build());
    }
}
