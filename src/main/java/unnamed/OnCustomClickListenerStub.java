/*
 * Receives binder calls for a custom-click listener interface and turns them into Java calls on
 * this object. dispatchTransaction decodes transaction 1 into an ad object and a template id and
 * calls onCustomClick, which the subclass must provide by being a CustomClickListenerImpl.
 * asInterface does the reverse: it turns a binder into a CustomClickListener.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class OnCustomClickListenerStub extends BinderStub 
    implements CustomClickListener {
    public OnCustomClickListenerStub() {
        super("com.google.android.gms.ads.internal.formats.client.IOnCustomClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int transactionCode,
            Parcel parcel, Parcel parcel2, int i) {
        switch (transactionCode) {
            case 1:
                String templateId;
                CustomTemplateAd ad;
                // The reads must follow the caller's write order: the ad binder first, then the
                // template id string.
                IBinder adBinder = parcel.readStrongBinder();
                if (adBinder == null) {
                    ad = null;
                } else {
                    IInterface adInterface = adBinder
                            .queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
                    // A binder from this process returns its local object, which is used directly.
                    // A binder from another process gets a proxy that forwards calls over the
                    // binder.
                    ad = adInterface instanceof CustomTemplateAd
                            ? (CustomTemplateAd) adInterface
                            : new CustomTemplateAdProxy(adBinder);
                }
                templateId = parcel.readString();
                ((CustomClickListenerImpl) this).onCustomClick(ad, templateId);
                // Marks the reply as successful, so the caller's readException on the reply
                // returns normally.
                parcel2.writeNoException();
                return true;
            default:
                // Returning false tells the binder framework that the transaction code is unknown.
                return false;
        }
    }

    /**
     * Returns null for a null binder, the local listener when the binder is in this process, and
     * otherwise a proxy.
     */
    public static CustomClickListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder
                .queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnCustomClickListener");
        if (iInterface instanceof CustomClickListener) {
            return (CustomClickListener) iInterface;
        }
        return new CustomClickListenerProxy(binder);
    }
}
