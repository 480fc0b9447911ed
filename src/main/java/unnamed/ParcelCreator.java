/*
 * Rebuilds a ParcelItemImpl from a Parcel written as tagged fields. It reads the end position,
 * then reads field headers until it reaches that position, filling one of seven values for ids 1
 * to 7. Fields missing from the parcel keep their defaults of 0, false or null, and the order in
 * which fields appear does not matter.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator<ParcelItemImpl> {

    @Override
    public ParcelItemImpl createFromParcel(Parcel in) {
        int size = AppUtils.readObjectEnd(in);
        int schemeId = 0;
        boolean autoEdit = false;
        int contentId = 0;
        boolean autoInstall = false;
        int viewId = 0;
        ParcelItem params = null;
        boolean dark = false;
        // The size from readObjectEnd acts as the end position of this object's data, not as a
        // field count.
        while (in.dataPosition() < size) {
            int header = in.readInt();
            // Only the low 16 bits select the field; for example, header 0x00040005 masks to 5 and
            // fills viewId.
            switch (0xFFFF & header) {
                case 1:
                    schemeId = AppUtils.readIntField(in, header);
                    break;
                case 2:
                    autoEdit = AppUtils.readBooleanField(in, header);
                    break;
                case 3:
                    contentId = AppUtils.readIntField(in, header);
                    break;
                case 4:
                    autoInstall = AppUtils.readBooleanField(in, header);
                    break;
                case 5:
                    viewId = AppUtils.readIntField(in, header);
                    break;
                case 6:
                    params = AppUtils.readParcelableField(in, header, ParcelItem.CREATOR);
                    break;
                case 7:
                    dark = AppUtils.readBooleanField(in, header);
                    break;
                default:
                    // Unknown ids are skipped, so parcels carrying extra fields still read.
                    AppUtils.skipField(in, header);
                    break;
            }
        }
        // Checks the read position against the end position once the loop has finished.
        AppUtils.checkOverread(in, size);
        return new ParcelItemImpl(schemeId, autoEdit, contentId, autoInstall, viewId, params, dark);
    }

    @Override
    public ParcelItemImpl[] newArray(int size) {
        // Returns an array of the requested size with every slot null.
        return new ParcelItemImpl[size];
    }
}
