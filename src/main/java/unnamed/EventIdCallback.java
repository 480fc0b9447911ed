/*
 * Analytics task that asks the host's service to generate an event id for the callback; if the
 * task fails, the callback receives null instead.
 */
package unnamed;

public final class EventIdCallback extends AnalyticsHost.AnalyticsTaskBase {
    public final ResultCallback2 result;
    public final AnalyticsHost adapter;

    public EventIdCallback(AnalyticsHost host, ResultCallback2 callback) {
        host.super(true);
        this.adapter = host;
        this.result = callback;
    }

    @Override
    public final void execute() {
        AnalyticsHost.getService(this.adapter).generateEventId(this.result);
    }

    @Override
    public final void onFailure() {
        this.result.onResult(null);
    }
}
