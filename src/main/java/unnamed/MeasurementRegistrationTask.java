/*
 * Registers a measurement event listener with the owner's measurement instance at most once.
 * execute compares the event with the first element of each stored pair, and on a match it reports
 * onAlreadyRegistered and stops. Otherwise it wraps the event in a ListenerAdapter, stores the
 * pair and registers the adapter.
 */
package unnamed;

import android.util.Pair;

public final class MeasurementRegistrationTask extends AnalyticsHost.AnalyticsTaskBase {
    public final AnalyticsHost owner;
    public final MeasurementListener event;

    public MeasurementRegistrationTask(AnalyticsHost owner, MeasurementListener event) {
        owner.super(true);
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void execute() {
        for (int index = 0; index < AnalyticsHost.listeners(this.owner).size(); ++index) {
            if (this.event.equals(((Pair) AnalyticsHost.listeners(this.owner).get(index)).first)) {
                AnalyticsHost.onAlreadyRegistered(this.owner);
                return;
            }
        }

        AnalyticsHost.ListenerAdapter adapter = new AnalyticsHost.ListenerAdapter(this.event);
        AnalyticsHost.listeners(this.owner).add(new Pair(this.event, adapter));
        AnalyticsHost.getMeasurement(this.owner).registerOnMeasurementEventListener(adapter);
    }
}
