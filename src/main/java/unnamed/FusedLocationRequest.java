/*
 * Parcelable request carrying a priority, a request object, a pending intent and up to three
 * callback binders. The constructor turns raw IBinders back into interface objects. writeToParcel
 * reverses this, writing each value under a numbered field between an object header and a size
 * fix-up.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

final public class FusedLocationRequest extends HL {
    public static final Parcelable.Creator<FusedLocationRequest> CREATOR = new IntentDataCreator();

    public int priority;
    public yua request;
    public qBa callback;
    public PendingIntent pendingIntent;
    public nBa listener;
    public kua fusedCallback;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The header call returns the start position, which writeSizeFixup needs at the end to
        // fill in the object's total length.
        int a = AppUtils.writeObjectHeaderDefault(parcel);
        AppUtils.writeIntField(parcel,1, this.priority);
        AppUtils.writeParcelableField(parcel,2, this.request, i, false);
        IBinder iBinder = null;
        // Null callbacks are written as null binders; the field numbers 1 to 6 tag each value and
        // must stay in this pairing with the constructor arguments.
        AppUtils.writeBinderField(parcel,3, this.callback == null ? null : this.callback.asBinder(), false);
        AppUtils.writeParcelableField(parcel,4, this.pendingIntent, i, false);
        AppUtils.writeBinderField(parcel,5, this.listener == null ? null : this.listener.asBinder(), false);
        AppUtils.writeBinderField(parcel,6, this.fusedCallback != null ? this.fusedCallback.asBinder() : iBinder, false);
        AppUtils.writeSizeFixup(parcel,a);
    }

    public FusedLocationRequest(int i, yua request, IBinder iBinder, PendingIntent pendingIntent, IBinder iBinder2, IBinder iBinder3) {
        this.priority = i;
        this.request = request;
        // Each binder becomes an interface object only when non-null, so absent callbacks stay
        // null.
        this.callback = iBinder == null ? null : rBa.a(iBinder);
        this.pendingIntent = pendingIntent;
        this.listener = iBinder2 == null ? null : oBa.a(iBinder2);
        kua iImpl = null;
        if (iBinder3 != null) {
            IInterface queryLocalInterface = iBinder3.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            // A binder from the same process yields its local kua object directly; any other
            // binder is wrapped in FusedLocationCallbackProxy.
            iImpl = queryLocalInterface instanceof kua ? (kua) queryLocalInterface : new FusedLocationCallbackProxy(iBinder3);
        }
        this.fusedCallback = iImpl;
    }


    /**
     * Builds a request with priority 2 and no request, pending intent or listener; callback must
     * be non-null, since asBinder is called on it directly, while fusedCallback may be null.
     */
    public static FusedLocationRequest createFromCallbacks(qBa callback, kua fusedCallback) {
        return new FusedLocationRequest(2, null, callback.asBinder(), null,  null, fusedCallback != null ? fusedCallback.asBinder() : null);
    }
}
