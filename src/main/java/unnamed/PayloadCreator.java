/*
 * Rebuilds a Payload from a parcel written as a run of tagged fields. createFromParcel reads the
 * object's end position, then reads field headers up to it and dispatches on each header's field
 * number. Fields that never appear keep their defaults of false, 0 or null, and newArray allocates
 * typed arrays for Parcelable.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayloadCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int objectEnd = AppUtils.readObjectEnd(parcel);
    boolean allowCache = false;
    boolean dontSendAuthLocal = false;
    long tokenTimestamp = 0;
    String intendedReceiver = null;
    int requestType = 0;
    byte[] packageAuth = null;
    String[] login = null;
    String[] presented = null;
    
    while (parcel.dataPosition() < objectEnd) {
      int fieldId = parcel.readInt();
      // Only the low 16 bits select the field, e.g. a header of 0x00100003 yields 3 and is read as
      // requestType; unknown numbers are skipped, so later fields still parse.
      switch (0xFFFF & fieldId) {
        default:
          AppUtils.skipField(parcel, fieldId);
          break;

        case 1:
          allowCache = AppUtils.readBooleanField(parcel, fieldId);
          break;

        case 2:
          intendedReceiver = AppUtils.readStringField(parcel, fieldId);
          break;

        case 3:
          requestType = AppUtils.readIntField(parcel, fieldId);
          break;

        case 4:
          packageAuth = AppUtils.readByteArrayField(parcel, fieldId);
          break;

        case 5:
          login = AppUtils.readStringArrayField(parcel, fieldId);
          break;

        case 6:
          presented = AppUtils.readStringArrayField(parcel, fieldId);
          break;

        case 7:
          dontSendAuthLocal = AppUtils.readBooleanField(parcel, fieldId);
          break;

        case 8:
          tokenTimestamp = AppUtils.readLongField(parcel, fieldId);
          break;
      }
    }

    // Checks that reading stopped exactly at the object's end before the result is built.
    AppUtils.checkOverread(parcel, objectEnd);
    return new Payload(allowCache, intendedReceiver, requestType, packageAuth, login, presented, dontSendAuthLocal, tokenTimestamp);
  }

  @Override
  public final Object[] newArray(int size) {
    return new Payload[size];
  }
}
