/*
 * Wraps a read of conditional user properties as a task run through AnalyticsHost: execute
 * forwards origin, name and callback to the host's service, and onFailure reports a null result
 * instead.
 */
package unnamed;

public final class ConditionalPropertyTask extends AnalyticsHost.AnalyticsTaskBase {
    public final AnalyticsHost owner;
    public final String origin;
    public final String name;
    public final ResultCallback2 callback;

    public ConditionalPropertyTask(AnalyticsHost analytics, String origin, String name, ResultCallback2 callback) {
        // AnalyticsTaskBase is an inner class, so its constructor is called bound to the given
        // host instance.
        analytics.super(true);
        this.owner = analytics;
        this.origin = origin;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        AnalyticsHost.getService(this.owner).getConditionalUserProperties(this.origin, this.name, this.callback);
    }

    @Override
    public final void onFailure() {
        // On failure the callback receives null, so callbacks must accept a null result.
        this.callback.onResult(null);
    }
}
