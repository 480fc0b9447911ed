/*
 * Shows in-app notifications on a background thread, but only while the activity that Application
 * reports as current is none of five listed screens. onStartCommand posts a check to a main-thread
 * Handler. The check either starts the worker running NotificationHelper or stops the service, and
 * both paths set finished. If the task is removed before that, onTaskRemoved broadcasts to
 * InAppNotificationRestarter, which starts the service again without delay.
 */
package com.norvotix.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.norvotix.activities.Application;
import com.norvotix.activities.SplashActivity;
import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.activities.baseGames.YoutubePlayerActivity;
import com.norvotix.activities.baseGames.wpActivity;

import java.util.ArrayList;
import java.util.List;

import notify.NotificationHelper;

public class InAppNotificationService extends Service {
    public Thread workerThread;
    public Handler handler;
    public Runnable pendingCheck;
    /**
     * Set by both outcomes of the check; onTaskRemoved reads it to decide whether a restart is
     * requested.
     */
    public boolean finished = false;

    public InAppNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopChecks();
    }

    public final void startWorker() {
        // A thread that is still running is kept, so a second call while it works starts nothing.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new NotificationHelper().showNotifications(getApplicationContext());
                    finished = true;
                    // Ends the service once the notification work returns.
                    stopSelf();
                }
            });
            workerThread.start();
        }
    }

    public final void stopChecks() {
        if (handler != null && pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        handler = null;
        pendingCheck = null;
        if (workerThread != null && workerThread.isAlive()) {
            // interrupt only sets the thread's interrupt flag; it does not wait for the thread to
            // end.
            workerThread.interrupt();
        }
        workerThread = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tmp = "onStartCommand " + flags + " " + startId;

        // 1000 ms normally and 0 when started by InAppNotificationRestarter; a null intent keeps
        // 1000.
        long delay = 1000;
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("fromBroadcast", false))
            delay = 0;

        // Created on the main thread, so the check runs there; only NotificationHelper's work runs
        // on the worker thread.
        handler = new Handler();
        pendingCheck = new Runnable() {
            @Override
            public void run() {
                Application application = (Application) getApplication();

                // Notifications are only shown while none of the listed activities is in front
                if (application != null && !getActivityNames().contains(application.getMainActivityClass().getName())) {
                    startWorker();
                } else {
                    finished = true;
                    stopSelf();
                }
            }
        };
        handler.postDelayed(pendingCheck, delay);

        // The base Service implementation asks to be restarted after being killed, which is how a
        // null intent can reach this method.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        String tmp = "onTaskRemoved " + finished;

        stopChecks();
        stopSelf();

        // Once the check has finished there is nothing to resume, so no restart is requested.
        if (finished) return;

        Intent intent = new Intent();
        intent.setClass(this, InAppNotificationRestarter.class);
        sendBroadcast(intent);
    }

    /**
     * Built fresh on each call; the check compares fully qualified class names against these
     * entries.
     */
    public final List<String> getActivityNames() {
        List<String> _activityNames = new ArrayList<>();
        _activityNames.add(AbcActivity.class.getName());
        _activityNames.add(RulesActivity.class.getName());
        _activityNames.add(wpActivity.class.getName());
        _activityNames.add(YoutubePlayerActivity.class.getName());
        _activityNames.add(SplashActivity.class.getName());
        return _activityNames;
    }
}
