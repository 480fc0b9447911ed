/*
 * Analytics task that reports the current screen. It captures the activity, screen name and screen
 * class when built. When executed, it passes them with the task's timestamp to the host's service,
 * wrapping the activity in an ObjectHolder.
 */
package unnamed;

import android.app.Activity;

public final class ScreenCallback extends AnalyticsHost.AnalyticsTaskBase {
    public final AnalyticsHost host;
    public final Activity activity;
    public final String screenName;
    public final String screenClass;

    public ScreenCallback(AnalyticsHost analyticsHost, Activity activity, String screenName, String screenClass) {
        analyticsHost.super(true);
        this.host = analyticsHost;
        this.activity = activity;
        this.screenName = screenName;
        this.screenClass = screenClass;
    }

    @Override
    public final void execute() {
        AnalyticsHost.getService(this.host).setCurrentScreen(new ObjectHolder<>(this.activity), this.screenName, this.screenClass, this.timestamp);
    }
}
