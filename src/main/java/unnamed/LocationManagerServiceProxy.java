/*
 * A binder proxy over the given IBinder that passes BinderProxy the location manager service's
 * interface descriptor.
 */
package unnamed;

import android.os.IBinder;

public final class LocationManagerServiceProxy extends BinderProxy implements RemoteServiceInterface {
    public LocationManagerServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }
}
