/*
 * Rebuilds a Hua from a parcel written as a run of headed fields: it reads the object's end
 * position, dispatches each header by field id until that end, and builds the Hua from the
 * collected values.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class HuaCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        int end = AppUtils.readObjectEnd(parcel);

        Fua parcelable = null;
        IBinder firstBinder = null, secondBinder = null;
        // Stays 1 when the parcel carries no field 1.
        int versionCode = 1;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();

            // the low 16 bits of the header hold the field id
            switch ((char) header) {
                case 1:
                    versionCode = AppUtils.readIntField(parcel, header);
                    break;
                case 2:
                    final Fua value = AppUtils.readParcelableField(parcel, header, Fua.CREATOR);
                    parcelable = value;
                    break;
                case 3:
                    firstBinder = AppUtils.readIBinder(parcel, header);
                    break;
                // Fields 3 and 4 are both binders, told apart only by their id.
                case 4:
                    secondBinder = AppUtils.readIBinder(parcel, header);
                    break;
                default:
                    // Unknown field ids are skipped, so parcels with extra fields still parse.
                    AppUtils.skipField(parcel, header);
                    break;
            }
        }

        AppUtils.checkOverread(parcel, end);
        Hua result = new Hua(versionCode, parcelable, firstBinder, secondBinder);

        return result;
    }

    @Override
    public final Object[] newArray(final int size) {
        Hua[] array = new Hua[size];
        return array;
    }
}
