/*
 * Binder stub for the mediation adapter listener interface: asInterface gives callers a listener
 * for a binder, and dispatchTransaction turns incoming calls into calls on this object. Each
 * handled code reads its arguments from data in the order the sender wrote them and forwards them
 * to the matching MediationListenerAdapter method, so every concrete subclass must be a
 * MediationListenerAdapter or the cast fails. Handled calls end by writing a no-exception marker
 * into reply; unknown codes return false.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class MediationAdapterListenerStub extends BinderStub implements AdListenerBinder {
    public MediationAdapterListenerStub()
    {
        super("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
    }

    /**
     * A binder from this process yields the local listener object itself, a remote one is wrapped
     * in an AdListenerProxy, and a null binder gives null.
     */
    public static AdListenerBinder asInterface(IBinder iBinder)
    {
        if(iBinder != null)
        {
            final IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
            if(queryLocalInterface instanceof AdListenerBinder)
                return (AdListenerBinder) queryLocalInterface;
            else
                return new AdListenerProxy(iBinder);
        }
        return null;
    }

    @Override
    public final boolean dispatchTransaction(int transactionId, Parcel data, Parcel reply, int flags)
    {
        switch (transactionId)
        {
            case 1:
                ((MediationListenerAdapter) this).onAdClicked();
                break;
            case 2:
                ((MediationListenerAdapter) this).onVideoEnd();
                break;
            case 3:
                ((MediationListenerAdapter) this).onAdFailedToLoad(data.readInt());
                break;

            case 4:
                ((MediationListenerAdapter) this).onAdOpened();
                break;
            case 5:
                ((MediationListenerAdapter) this).onAdClosed();
                break;
            case 6:
                ((MediationListenerAdapter) this).onAdLeftApplication();
                break;
            case 7:
                AdMetadataBinder adMetadataBinder;
                // A null binder is forwarded as null metadata; otherwise the same local-or-proxy
                // choice as asInterface is made for the metadata interface.
                IBinder binder = data.readStrongBinder();
                if(binder == null)
                    adMetadataBinder = null;
                else
                {
                    IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationResponseMetadata");
                    if(queryLocalInterface instanceof AdMetadataBinder)
                        adMetadataBinder = (AdMetadataBinder) queryLocalInterface;
                    else
                        adMetadataBinder = new AdMetadataProxy(binder);
                }
                ((MediationListenerAdapter) this).setResponseMetadata(adMetadataBinder);
                break;

            case 8:
                ((MediationListenerAdapter) this).onAdLoaded();
                break;
            case 9:
                ((MediationListenerAdapter) this).onAppEvent(data.readString(), data.readString());
                break;
            case 10:
                ((MediationListenerAdapter) this).onAdLoadedFromRequest(RemoteAdBinderStub.asInterface(data.readStrongBinder()), data.readString());
                break;
            case 11:
                ((MediationListenerAdapter) this).onAdImpression();
                break;

            // The following transactions only consume their arguments.
            case 12:
                data.readString();
                break;

            case 13:
                break;

            case 14:
                ParcelCodec.readParcelable(data, MediationParcel.CREATOR);
                break;

            case 15:
                break;

            default:
                // Unknown codes return false without writing a reply, leaving them to whoever
                // called dispatchTransaction.
                return false;

        }
        // Lets the remote caller's readException return normally.
        reply.writeNoException();
        return true;
    }
}
