/*
 * Parcels a single int: writeToParcel stores the value as field 2, and CREATOR reads it back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

@InternalApi
public final class SafeParcelInteger extends SafeParcelableBase {
   public static final Parcelable.Creator<SafeParcelInteger> CREATOR = new SafeParcelIntegerCreator();
   public final int value;

   public SafeParcelInteger(int value) {
      this.value = value;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      int header = AppUtils.writeObjectHeaderDefault(out);
      AppUtils.writeInt(out, 2, this.value);
      // The fixup must come last so that the size in the header covers field 2's bytes.
      AppUtils.writeSizeFixup(out, header);
   }
}
