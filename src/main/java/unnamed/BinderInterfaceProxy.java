/*
 * Client-side pairing of a remote IBinder with its interface descriptor; asBinder hands back that
 * remote object rather than the proxy itself.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public class BinderInterfaceProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BinderInterfaceProxy(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = str;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
