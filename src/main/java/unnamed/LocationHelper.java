/*
 * Gets the last known location, turning any exception into null, and queues location update
 * requests and removals on a GoogleApiClient as call objects.
 */
package unnamed;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

public final class LocationHelper {

    public final Location getLastLocation(GoogleApiClient client) {

        LocationClientImpl comp = LocationApiUtils.getClientImpl(client);
        try {
            return comp.getLastLocation();
        } catch (Exception ex) {
            return null;
        }
    }
    public final PendingCall<Status> removeLocationUpdates(GoogleApiClient client, Marker2 listener) {

        return client.b(new RemoveUpdatesCall(this, client, listener));
    }
    public final PendingCall<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, Marker2 listener) {

        // Update requests are refused unless the calling thread has a Looper.
        AppUtils.requireNonNullWithMessage(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
        return client.b(new RequestUpdatesCall(this, client, request, listener));
    }
}
