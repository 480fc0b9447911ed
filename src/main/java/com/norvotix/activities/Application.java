/*
 * Sets up process-wide services when the app starts and holds two pieces of shared state. The
 * first is a foreground flag flipped by setForeground and setBackground. The second is a main
 * activity class that falls back to MainActivity when none was set. onCreate runs its steps in a
 * fixed order inside a performance trace: utility setup, age-gated advertising-id collection, SDK
 * and config setup, the file downloader, the interface locale, and finally per-process setup
 * chosen by comparing the running process name with the package name.
 */
package com.norvotix.activities;

import analytics.AnalyticsTracker;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import base.ProcessHelper;

import com.norvotix.finnish.R;
import com.norvotix.utils.AppActions;
import com.norvotix.utils.AppUtils;
import com.google.firebase.perf.metrics.Trace;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.database.NoDatabaseImpl;

import config.ConfigManager;

import core.ActivityRegistry;
import core.MainProcessInitializer;

import logging.AppLogger;

import perf.PerfTracer;

import premium.ModuleInitializer;

import provider.AppConfigProvider;

import sdk.SdkInitializer;

public class Application extends android.app.Application {
    public boolean inForeground;
    public Class<?> mainActivityClass;

    public Class<?> getMainActivityClass() {
        return mainActivityClass == null ? MainActivity.class : mainActivityClass;
    }

    /**
     * Finds this process's name by matching the current pid against the running app processes. It
     * returns an empty string when no entry matches, when the service is missing, or when the
     * lookup throws, in which case the exception is logged.
     */
    public String getCurrentProcessName() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        return processInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e);
        }
        return "";
    }


    public boolean isInForeground() {
        return inForeground;
    }

    public void setMainActivityClass(Class<?> mainActivityClass) {
        // Calling getName on a null argument throws NullPointerException before the field is
        // assigned.
        mainActivityClass.getName();
        this.mainActivityClass = mainActivityClass;
    }

    public void setBackground() {
        inForeground = false;
    }

    public void setForeground() {
        inForeground = true;
    }

    @Override
    public void onCreate() {
        Trace application = PerfTracer.startTrace("Application");

        super.onCreate();

        AppUtils.initialize(this);
        try {
            // Advertising-id collection is turned on only for a stored age of 18 or more, and any
            // failure here is caught so startup continues.
            boolean trackingAvailable = (AppActions.getUserAge(this) >= 18);
            // Allow or limit advertising-id collection
            AnalyticsTracker.getInstance(this)
                    .newTracker(R.xml.global_tracker)
                    .enableAdvertisingIdCollection(trackingAvailable);
        }catch (Exception ex){
            new StringBuilder().append("Try to limit advertising-id to be sent:").append(ex.getMessage());
        }
        // The three setup calls share one try, so an exception in one skips the calls after it and
        // is only logged.
        try {
            SdkInitializer.init(this);
            ConfigManager.getInstance().setProvider(AppConfigProvider.create());
            new ModuleInitializer().init(this);
        } catch (Exception e) {
            AppLogger.getInstance().logException(e);
        }
        // The downloader is given a no-database implementation, a URL connection creator built
        // with two values of 60,000 ms, and the count 4.
        FileDownloader.n(this)
                .b(NoDatabaseImpl.r())
                .a(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .d(60 * 1000)
                        .e(60 * 1000)))
                .c(4);

        FileDownloader.e().c();

        if (!AppActions.useSystemLanguage(this)) {
            ActivityRegistry.setLocale(AppUtils.toLocale(AppUtils.getLanguageCode(this, AppUtils.getInterfaceLanguageId(this))));
        }

        String packageName = getPackageName();

        String process = getCurrentProcessName();
        // An empty name from a failed lookup never equals the package name. On API 28 or later it
        // therefore reaches configureProcess as an empty string, and the main-process setup below
        // is skipped.
        if (Build.VERSION.SDK_INT >= 28 && !packageName.equals(process)) {
            ProcessHelper.configureProcess(process);
        }

        // Main-process setup runs only when the process name equals the package name.
        if (packageName.equals(process)) {
            new MainProcessInitializer(this);
        }
        application.stop();
    }
}
