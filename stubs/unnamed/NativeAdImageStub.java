package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for AdMob's INativeAdImage.Stub: hands back an image that lives in this process. No ad
 * service runs, so a remote binder gives null.
 */
public final class NativeAdImageStub {

    public static final String DESCRIPTOR = "com.google.android.gms.ads.internal.formats.client.INativeAdImage";

    public static NativeAdImage asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof NativeAdImage ? (NativeAdImage) local : null;
    }
}
