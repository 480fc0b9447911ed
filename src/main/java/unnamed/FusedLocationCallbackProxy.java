/*
 * Wraps a binder as a proxy for the fused location provider callback interface, named by its
 * descriptor.
 */
package unnamed;

import android.os.IBinder;

public final class FusedLocationCallbackProxy extends fua implements kua {
    public FusedLocationCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }
}
