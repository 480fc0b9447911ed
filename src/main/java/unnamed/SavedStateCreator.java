/*
 * Parcelable creator for DynamicPosLayout.SavedState. The class-loader variant passes its loader
 * through, and the one-argument variant passes null as the loader. newArray allocates a SavedState
 * array of the given size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvotix.base.ui.components.DynamicPosLayout;

/**
 * Creator that rebuilds DynamicPosLayout.SavedState instances from a parcel and allocates their arrays.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {

  @Deprecated
  @Override
  public final Object createFromParcel(Parcel in) {
    return new DynamicPosLayout.SavedState(in, null);
  }

  @Override
  public final Object createFromParcel(Parcel in, ClassLoader loader) {
    return new DynamicPosLayout.SavedState(in, loader);
  }

  @Deprecated
  @Override
  public final Object[] newArray(int size) {
    return new DynamicPosLayout.SavedState[size];
  }
}
