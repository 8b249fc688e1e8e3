/*
 * Sets and cancels a one-shot alarm that starts the given service class one hour later. Both
 * methods build the same PendingIntent, so cancel matches the alarm that schedule set.
 */
package com.nordelor.changreader.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The alarm that starts a service again after an interval; the service schedules the next one each
 * time it runs.
 */
public class ServiceAlarms {

    private static final long INTERVAL = AlarmManager.INTERVAL_HOUR;

    public static void schedule(Context context, Class<?> service) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so changing the wall clock doesn't move the
        // alarm, and the device wakes to fire it. Because set replaces any alarm with an equal
        // PendingIntent, calling schedule twice leaves one alarm.
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
                pendingIntent(context, service));
    }

    public static void cancel(Context context, Class<?> service) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent(context, service));
    }

    private static PendingIntent pendingIntent(Context context, Class<?> service) {
        // Request code 0 and an Intent naming only the class make one PendingIntent per service
        // class, shared by schedule and cancel.
        return PendingIntent.getService(context, 0, new Intent(context, service),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
