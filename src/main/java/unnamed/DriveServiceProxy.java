/*
 * Client-side proxy for a remote Drive service binder: sendRequest writes the interface token and
 * then the request, makes transaction 16, and rethrows any exception the service wrote into the
 * reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DriveServiceProxy extends BaseBinderProxy implements BinderMarker {
    public DriveServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.drive.internal.IDriveService");
    }

    public final void sendRequest(DriveRequest request) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(descriptor);
        ParcelUtil.writeParcelable(obtain, request);
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(16, obtain, reply, 0);
            reply.readException();
        } finally {
            obtain.recycle();
            reply.recycle();
        }
    }
}
