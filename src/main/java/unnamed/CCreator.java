/*
 * Parcelable creator that rebuilds a CParcelable through its Parcel constructor and allocates
 * CParcelable arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class CCreator implements Parcelable.Creator<CParcelable>
{
	@Override
	public CParcelable createFromParcel(Parcel source)
	{
		return new CParcelable(source);
	}

	@Override
	public CParcelable[] newArray(int size)
	{
		return new CParcelable[size];
	}

}
