/*
 * Rebuilds a FusedLocationRequest from a Parcel written as a sequence of tagged fields. The end
 * offset of the object is read first, then each field header selects which of six values to fill.
 * Fields absent from the parcel keep their defaults: a version of 1 and null for the rest.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Offset just past this object's fields; the loop stops there, so data after the object is
        // not read by this loop.
        int end = AppUtils.readObjectEnd(parcel);
        LocationRequestData requestData = null;
        IBinder iBinder = null;
        PendingIntent pendingIntent = null;
        IBinder iBinder2 = null;
        IBinder iBinder3 = null;
        int version = 1;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The lower 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 1:
                    version = AppUtils.readIntField(parcel, header);
                    break;
                case 2:
                    requestData = AppUtils.readParcelableField(parcel, header, LocationRequestData.CREATOR);
                    break;
                case 3:
                    iBinder = AppUtils.readBinder(parcel, header);
                    break;
                case 4:
                    pendingIntent = AppUtils.readParcelableField(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    iBinder2 = AppUtils.readBinder(parcel, header);
                    break;
                case 6:
                    iBinder3 = AppUtils.readBinder(parcel, header);
                    break;
                // Ids other than 1 to 6 are passed to skipField rather than failing the read.
                default:
                    AppUtils.skipField(parcel, header);
                    break;
            }
        }
        AppUtils.checkOverread(parcel, end);
        return new FusedLocationRequest(version, requestData, iBinder, pendingIntent, iBinder2, iBinder3);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FusedLocationRequest[i];
    }
}
