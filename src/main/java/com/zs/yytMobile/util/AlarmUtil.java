/*
 * Schedules a broadcast that wakes the device every five minutes and registers a receiver in the
 * given context that checks connectivity on each delivery.
 */
package com.zs.yytMobile.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AlarmUtil {

    public static BroadcastReceiver receiver;
    private static final String ACTION_PULL_MESSAGE = "com.zs.yytMobile.pullmessage";

    public static void startPullSchedule(Context ctx) {

        receiver = new AlarmReceiver();
        Intent intent = new Intent(ACTION_PULL_MESSAGE);
        // Request code 123 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated calls
        // replace the alarm rather than stacking more.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 123, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // 1000 * 60 * 5L is 300000 ms; the first broadcast fires immediately.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 5L, pi);
        IntentFilter filter = new IntentFilter(ACTION_PULL_MESSAGE);
        ctx.registerReceiver(receiver, filter);
    }

    private static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Util.isOnline(context)) {

            }
        }
    }
}
