/*
 * Parcelable creator that hands both read paths to RecyclerView.SavedState.CREATOR and makes
 * arrays typed as SavedState.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;

public final class RecyclerViewStateCreator implements Parcelable.ClassLoaderCreator {
    @Override
    public Object createFromParcel(Parcel in, ClassLoader loader) {
        // Casts CREATOR to ClassLoaderCreator, so this fails with ClassCastException if CREATOR
        // does not implement that interface.
        return ((Parcelable.ClassLoaderCreator) RecyclerView.SavedState.CREATOR).createFromParcel(in, loader);
    }

    @Override
    public Object[] newArray(int size) {
        return new RecyclerView.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return RecyclerView.SavedState.CREATOR.createFromParcel(in);
    }
}
