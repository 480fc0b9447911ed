package unnamed;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/** Stand-in for AdMob's native-ad image interface (INativeAdImage). */
public interface NativeAdImage extends IInterface {

    Uri getUri() throws RemoteException;

    IObjectWrapper getDrawableWrapper() throws RemoteException;
}
