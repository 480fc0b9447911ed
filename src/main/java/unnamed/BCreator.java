/*
 * Parcelable creator that rebuilds a BParcelable through its Parcel constructor and allocates
 * BParcelable arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class BCreator implements Parcelable.Creator<BParcelable>
{
	@Override
	public BParcelable createFromParcel(Parcel source)
	{
		return new BParcelable(source);
	}

	@Override
	public BParcelable[] newArray(int size)
	{
		return new BParcelable[size];
	}

}
