/*
 * Parcelable creator that rebuilds ParcelableItem objects from a Parcel and makes arrays of them
 * for unparceling.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator2 implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new ParcelableItem(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new ParcelableItem[size];
    }
}
