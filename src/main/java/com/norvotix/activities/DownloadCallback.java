package com.norvotix.activities;

import com.norvotix.utils.AppUtils;

import promo.PromoTask;

/**
 * Continues startup after PromoTask whatever the outcome, so neither success nor cancel leaves the
 * splash waiting. Holds the activity strongly for the task's lifetime.
 */
public class DownloadCallback implements PromoTask.Listener {
    private final SplashActivity activity;

    public DownloadCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadSuccess(boolean success) {
        new StringBuilder("onSuccess ").append(success);
        eg.g_2.a().g("oevinrelv", "onSuccess " + success);
        // App state is refreshed on the calling thread before moving to the UI thread.
        AppUtils.refreshAppState(activity.contextRef.get());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.proceedToNextScreen();
            }
        });
    }

    @Override
    public void onLoadCancelled() {
        eg.g_2.a().g("oevinrelv", "onCancelled ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.proceedToNextScreen();
            }
        });
    }
}
