/*
 * Rebuilds an InstallSummary from a parcel that is laid out as tagged fields. The header read
 * first gives the end position. Each field then starts with an int whose low 16 bits select one of
 * four values, and unknown ids are skipped. Fields may come in any order. A missing field keeps
 * its null or 0 default, and a repeated one overwrites the earlier value. checkEnd verifies the
 * read stopped at the recorded end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SummaryParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int v = AppUtils.readHeaderEnd(parcel);
        String versionName = null;
        ReferrerInfo referrer = null;
        String appId = null;
        long installTimestampMillis = 0;
        while (parcel.dataPosition() < v) {
            int readInt = parcel.readInt();
            // Masking with 65535 keeps only the field id. For example, a header whose low 16 bits
            // are 3 is read as the ReferrerInfo using its CREATOR.
            switch (65535 & readInt) {
                case 2:
                    versionName = AppUtils.readStringField(parcel, readInt);
                    break;
                case 3:
                    referrer = AppUtils.readParcelableField(parcel, readInt, ReferrerInfo.CREATOR);
                    break;
                case 4:
                    appId = AppUtils.readStringField(parcel, readInt);
                    break;
                case 5:
                    installTimestampMillis = AppUtils.readLongField(parcel, readInt);
                    break;
                // Unknown ids are skipped via their header instead of failing, so extra fields do
                // not break reading.
                default:
                    AppUtils.skipField(parcel, readInt);
                    break;
            }
        }
        AppUtils.checkEnd(parcel, v);
        return new InstallSummary(versionName, referrer, appId, installTimestampMillis);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed as InstallSummary so that arrays made by the parcel framework hold the same type
        // that createFromParcel returns.
        return new InstallSummary[size];
    }
}
