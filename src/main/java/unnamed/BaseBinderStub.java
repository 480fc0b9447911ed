/*
 * Server-side Binder base: the constructor registers the object as the local implementation for
 * its interface descriptor, and onTransact routes each incoming call, checking that descriptor on
 * user codes before handing the call to onSpecificTransact.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseBinderStub extends Binder implements IInterface {
  public boolean onSpecificTransact(int code, Parcel data, Parcel reply, int flags) { throw null; }
  public BaseBinderStub(String descriptor) { this.attachInterface(this, descriptor); }
  
  @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range go to Binder; user codes must carry this interface's token.
        boolean b = false;
        if (code <= 16777215) {
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        else {
            b = super.onTransact(code, data, reply, flags);
        }
        // A code that Binder itself handles returns true here without reaching onSpecificTransact;
        // a user code that passes the token check always falls through to it.
        return b || this.onSpecificTransact(code, data, reply, flags);
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
}
