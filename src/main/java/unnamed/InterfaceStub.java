/*
 * Binder that registers itself as the local interface under the given descriptor, returns itself
 * from asBinder and routes incoming transactions to handleTransaction.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface {
    public InterfaceStub(String s) {
        this.attachInterface(this, s);
    }

    public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        // Codes above 16777215 are first offered to Binder's own handling, which ends the call if
        // it handles them. Lower codes must carry this object's interface token, which
        // enforceInterface checks before dispatch.
        if (code > 16777215) {
            handled = super.onTransact(code, data, reply, flags);
            if (handled) {
                return true;
            }
        } else {
            data.enforceInterface(this.getInterfaceDescriptor());
        }

        return this.handleTransaction(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
