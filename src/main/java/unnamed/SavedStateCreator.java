package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that rebuilds SavedStateParcel instances from a parcel and allocates their arrays.
 */
public final class SavedStateCreator implements Parcelable.Creator {

  @Deprecated
  @Override
  public final Object createFromParcel(Parcel in) {
    return new SavedStateParcel(in);
  }

  @Deprecated
  @Override
  public final Object[] newArray(int size) {
    return new SavedStateParcel[size];
  }
}
