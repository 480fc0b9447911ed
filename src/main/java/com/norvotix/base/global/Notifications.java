/*
 * Schedules one-shot reminder alarms through AlarmManager and, when one fires, starts a word
 * notification and books the next alarm. Alarms come daily while fewer than seven notifications
 * have been counted and weekly from the seventh on. At fourteen the user is marked opted out and
 * no alarm is set. Counters and timestamps live both in fields of the shared UserPreferences
 * object and in its SharedPreferences. NotificationAlarm works on the AppComponents instance, so
 * the count it raises is the one scheduleNotification reads.
 */
package com.norvotix.base.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.AppComponents;
import unnamed.NotificationHost;
import unnamed.WordNotificationTask;
import unnamed.NotificationStats;
import unnamed.UserPreferences;

public class Notifications implements NotificationHost {

    public final Context context;
    /**
     * Mirrors settings.notificationCount and drives both the choice of interval and the cutoff at
     * fourteen.
     */
    public int notificationCount;
    public NotificationStats notificationStats;
    public final UserPreferences settings;

    public Notifications(Context context) {
        this.context = context;
        this.settings = AppComponents.getInstance().preferences;
        // A zero or negative cached value is treated as not yet loaded and replaced by the stored
        // one.
        if (settings.notificationCount <= 0) {
            settings.notificationCount = settings.prefs.getInt("notificationCount", 0);
        }
        this.notificationCount = settings.notificationCount;
        this.notificationStats = null;
    }

    public final void scheduleNotification() {
        if (!settings.isNotificationOptedOut()) {
            // Example: a count of 3 gives daily alarms, 9 gives weekly ones, and 14 skips
            // scheduling and writes the opt-out instead.
            boolean weekInterval = this.notificationCount >= 7;
            if (this.notificationCount < 14) {
                // Cancel any old alarms
                cancelAlarm();
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, NotificationAlarm.class);
                // Request code 0 and the same explicit intent as in cancelAlarm, so cancelAlarm
                // matches and removes this alarm.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
                // Schedule one interval after the last usage, skipping intervals that already passed.
                long lastNotificationTime = this.settings.getLastNotificationTime();
                long scheduledTime = System.currentTimeMillis();
                // With no recorded notification time, the alarm is simply one interval from now.
                if (lastNotificationTime == 0) {
                    final long appSpecificInterval;
                    if (!weekInterval) {
                        appSpecificInterval = AlarmManager.INTERVAL_DAY;
                    } else {
                        appSpecificInterval = AlarmManager.INTERVAL_DAY * 7;
                    }
                    scheduledTime += appSpecificInterval;
                } else {
                    final long appSpecificInterval;
                    if (!weekInterval) {
                        appSpecificInterval = AlarmManager.INTERVAL_DAY;
                    } else {
                        appSpecificInterval = AlarmManager.INTERVAL_DAY * 7;
                    }
                    // The base is the last usage time, loaded from "lnu" when the field is 0; if
                    // that is 0 as well, the last notification time is used.
                    long lnt = this.settings.lastUsageTime;
                    if (lnt == 0) {
                        this.settings.lastUsageTime = this.settings.prefs.getLong("lnu", 0);
                        lnt = this.settings.lastUsageTime;
                    }
                    if (lnt == 0) {
                        scheduledTime = this.settings.getLastNotificationTime();
                    } else {
                        scheduledTime = lnt;
                    }
                    scheduledTime += appSpecificInterval;
                    long current_time = System.currentTimeMillis();
                    // Example: with a daily interval and a base 2.5 days old, one interval lands
                    // 1.5 days ago. The loop adds two more, so the alarm fires half a day from
                    // now.
                    while (scheduledTime < current_time) {
                        scheduledTime += appSpecificInterval;
                    }
                }
                if (scheduledTime > 0) {
                    // RTC does not wake the device, so an alarm that falls due while the device
                    // sleeps is delivered when it next wakes.
                    am.set(AlarmManager.RTC, scheduledTime, pi);
                }
            } else {
                // Stores the opt-out both in the preferences file and in the cached field, and no
                // alarm is scheduled.
                SharedPreferences.Editor editor = this.settings.prefs.edit();
                editor.putBoolean("notificationOptout", true);
                this.settings.notificationOptOut = true;
                editor.apply();
            }
        }
    }

    public void cancelAlarm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationAlarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(pi);
    }

    public void reschedule() {
        scheduleNotification();
    }

    public void resetNotificationCount() {
        // Zeroes the cached field, the stored value and the local mirror, which returns scheduling
        // to daily intervals.
        this.settings.notificationCount = 0;
        SharedPreferences.Editor editor = settings.prefs.edit();
        editor.putInt("notificationCount", this.settings.notificationCount);
        notificationCount = 0;
        editor.apply();
    }

    /**
     * Called when WordNotificationTask fails. The stats in memory may then hold a word that was
     * never shown, so they are dropped and the next alarm reads them back from "notificationStats".
     */
    public void onLoadFailed() {
        notificationStats = null;
    }

    public static class NotificationAlarm extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the app-wide instance rather than a new one, so its cached stats and count
            // carry over between alarms.
            final Notifications notifications = AppComponents.getInstance().notifications;
            // An opted-out user loses any pending alarm and no new one is booked, because of the
            // early return.
            if (notifications.settings.isNotificationOptedOut()) {
                notifications.cancelAlarm();
                return;
            } else {
                // The stats are built once and reused; onLoadFailed clears them so the next alarm
                // rebuilds them from the stored string.
                if (notifications.notificationStats == null) {
                    if (notifications.settings.notificationStats == null) {
                        notifications.settings.notificationStats = notifications.settings.prefs.getString("notificationStats", null);
                    }
                    notifications.notificationStats = new NotificationStats(notifications.settings.notificationStats);
                }
                NotificationStats stats = notifications.notificationStats;
                WordNotificationTask task = new WordNotificationTask(notifications);
                task.execute(stats);
                // The stored count is reread, incremented and written back, and the field rises by
                // one with it; the guard stops the field from overflowing.
                if (notifications.notificationCount < Integer.MAX_VALUE) {
                    notifications.settings.notificationCount = notifications.settings.prefs.getInt("notificationCount", 0);
                    SharedPreferences.Editor editor = notifications.settings.prefs.edit();
                    editor.putInt("notificationCount", ++notifications.settings.notificationCount);
                    editor.apply();
                    notifications.notificationCount += 1;
                }
            }

            // Taken before rescheduling. When no notification time is recorded yet,
            // scheduleNotification uses now plus one interval, and "lnt" then records this moment.
            long now = System.currentTimeMillis();
            notifications.scheduleNotification();
            long lastT = notifications.settings.getLastNotificationTime();
            if (lastT == 0) {
                SharedPreferences.Editor editor = notifications.settings.prefs.edit();
                editor.putLong("lnt", now);
                editor.apply();
            } else {
                notifications.settings.lastNotificationTime = lastT;
            }
        }
    }
}
