/*
 * On resume, asks the host's analytics for the current screen name, delivered to the callback; on
 * pause, hands the callback null.
 */
package unnamed;

public final class ScreenTrackerCallback extends AnalyticsHost.AnalyticsTaskBase {
    public final AnalyticsHost tracker;
    public final ResultCallback2 view;

    @Override
    public final void onResume() {
        AnalyticsHost.getAnalytics(this.tracker).getCurrentScreenName(this.view);
    }

    @Override
    public final void onPause() {
        this.view.onResult(null);
    }

    public ScreenTrackerCallback(
            final AnalyticsHost tracker,
            final ResultCallback2 callback
    ) {
        // The base is an inner class of AnalyticsHost, so tracker supplies its enclosing instance.
        tracker.super(true);
        this.tracker = tracker;
        this.view = callback;
    }
}
