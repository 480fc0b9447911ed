/*
 * Binder interface that delivers named events with an origin, a Bundle and a timestamp.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface AppEventCallback extends IInterface {
    void onEvent(String origin, String name, Bundle bundle, long timestamp);

    int getApiVersion();
}
