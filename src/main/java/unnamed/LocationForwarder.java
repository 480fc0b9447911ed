/*
 * Passes each location to the holder's listener, wrapped in a LocationNotifier, and clear drops
 * that listener. Both methods lock this object, so they never run at the same time on one
 * instance.
 */
package unnamed;

import android.location.Location;

public final class LocationForwarder extends LocationReceiver {
    public final ListenerHolder<Marker2> callback;

    public LocationForwarder(ListenerHolder<Marker2> callback) {
        this.callback = callback;
    }

    public final synchronized void clear() {
        this.callback.listener = null;
    }

    public final synchronized void dispatchLocation(Location location) {
        this.callback.notifyListener(new LocationNotifier(this, location));
    }
}
