/*
 * Sets up process-wide services once per process start. It initializes the shared component
 * registry, stores an analytics tracker in static AppUtils fields, logs a Firebase app-open event,
 * and starts the push manager in notification mode. On Android P and newer, it gives each non-main
 * process its own WebView data directory, then initializes the ads manager.
 */
package com.norvotix.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.norvotix.finnish.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import unnamed.AppComponents;
import unnamed.AdsManager;
import unnamed.AppUtils;
import unnamed.NotificationProvider;
import unnamed.AnalyticsManager;
import unnamed.PushManager;

public class FELApplication extends Application {

    /**
     * Finds this process's name by matching its pid in the running-process list. If there is no
     * match, or the lookup throws (for example on a null list), it returns the literal string
     * "null" instead of null.
     */
    public String currentProcessName() {
        try {
            ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        catch(Exception e){}

        return "null";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs before any activity, so AppComponents.getInstance() is ready
        // by the time the activities read it.
        AppComponents.init(this);

        // The helper and tracker are kept in static AppUtils fields. Activities null-check and use
        // the tracker from there.
        AppUtils.activityHelper = AnalyticsManager.get(this);
        AppUtils.analyticsTracker = AppUtils.activityHelper.newTracker(R.xml.analytics);
        AppUtils.analyticsTracker.setSessionTracking(true);
        AppUtils.analyticsTracker.exceptionReporting = true;
        AppUtils.analyticsTracker.setEnabled(true);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);

        PushManager.Builder builder = PushManager.createBuilder(this);
        builder.debug = false;
        builder.mode = PushManager.Mode.Notification;
        builder.autoStart = true;
        builder.provider = new NotificationProvider(getApplicationContext());
        builder.start();

        // Processes other than the main one get their own WebView data directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = currentProcessName();

            // WebView.setDataDirectorySuffix must be called before the process creates any
            // WebView. The main process, whose name equals the package name, keeps the default
            // directory. A lookup that returned "null" also differs from the package name and
            // becomes the suffix.
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        AdsManager.getInstance().init(this, null, null);
    }
}
