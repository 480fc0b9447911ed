/*
 * Base for client-side proxies to a remote binder interface. A subclass gets a request parcel from
 * newRequestParcel, which already holds the interface token. It writes its arguments into that
 * parcel and calls transactAndRead to send it and get the reply back.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base proxy for calls to a remote binder interface.
 */
public class RemoteProxy implements IInterface {

    public final IBinder remote;
    public final String descriptor;

    public RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * The request parcel is always recycled here. The reply is recycled only when a
     * RuntimeException is thrown; otherwise the caller owns it and reads from it.
     */
    public final Parcel transactAndRead(int methodNumber, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes the call synchronous, so it blocks until the reply arrives.
            // readException then rethrows any exception the remote side wrote into the reply.
            remote.transact(methodNumber, parcel, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
        return reply;
    }
}
