/*
 * Reports an activity resume to analytics. The constructor passes host.host as the enclosing
 * instance that the inner base class AnalyticsTaskBase needs. execute fetches the service through
 * that client and sends the wrapped activity with the inherited timestamp.
 */
package unnamed;

import android.app.Activity;

/**
 * Callback for activity resume events.
 */
public final class ActivityResumeCallback extends AnalyticsClient.AnalyticsTaskBase {
    public final AnalyticsClient.ResumeHost resumeHost;
    public final Activity activity;

    public ActivityResumeCallback(AnalyticsClient.ResumeHost host, Activity activity) {
        host.host.super(true);
        this.resumeHost = host;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        AnalyticsService analytics = AnalyticsClient.getAnalytics(resumeHost.host);

        Activity currentActivity = activity;

        analytics.onActivityResumed(
            new ValueWrapper<>(currentActivity),
            timestamp
        );
    }
}
