package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

/**
 * Initialization data for one or more DRM schemes.
 */
public final class DrmInitData implements Comparator<DrmInitData.SchemeData>, Parcelable {

    /**
     * Parcelable needs this static creator. It reads fields in the order writeToParcel writes
     * them.
     */
    public static final Parcelable.Creator<DrmInitData> CREATOR = new DrmInitDataCreator();

    /**
     * The protection scheme type, or null.
     */
    public final String schemeType;
    /**
     * Number of {@link SchemeData}s.
     */
    public final int schemeCount;

    /**
     * Kept sorted by compare, so equals and hashCode do not depend on the order the caller passed.
     * Arrays.equals compares element by element in order.
     */
    public final SchemeData[] schemeDatas;
    // Lazily initialized hashcode.
    public int hashCodeCache;

    /**
     * @param schemeType  The protection scheme type. May be null.
     * @param schemeDatas Scheme initialization data for possibly multiple DRM schemes.
     */
    public DrmInitData(String schemeType, boolean cloneSchemeDatas, SchemeData... schemeDatas) {
        this.schemeType = schemeType;
        if (cloneSchemeDatas) {
            // Cloning keeps the sort from reordering the caller's array. With false, the caller's
            // array is sorted in place and shared.
            schemeDatas = schemeDatas.clone();
        }
        Arrays.sort(schemeDatas, this);
        this.schemeDatas = schemeDatas;
        this.schemeCount = schemeDatas.length;
    }

    /**
     * Returns a copy with a specified scheme type.
     *
     * @param schemeType The protection scheme type.
     * @return The copy.
     */
    public DrmInitData withSchemeType(String schemeType) {
        if (Util.areEqual(this.schemeType, schemeType)) {
            return this;
        }
        // Passes false because this array is already sorted. The new instance shares it.
        return new DrmInitData(schemeType, false, schemeDatas);
    }

    @Override
    public int compare(SchemeData first, SchemeData second) {
        // Entries with UUID_NIL, which match every scheme, sort after all others. Two UUID_NIL
        // entries compare equal.
        return C.UUID_NIL.equals(SchemeData.getUuid(first))
            ? (C.UUID_NIL.equals(SchemeData.getUuid(second)) ? 0 : 1)
            : (C.UUID_NIL.equals(SchemeData.getUuid(second)) ? -1
                : SchemeData.getUuid(first).compareTo(SchemeData.getUuid(second)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DrmInitData other = (DrmInitData) obj;
        return Util.areEqual(schemeType, other.schemeType) && Arrays.equals(schemeDatas, other.schemeDatas);
    }

    @Override
    public int hashCode() {
        if (hashCodeCache == 0) {
            int result = (schemeType == null ? 0 : schemeType.hashCode());
            result = 31 * result + Arrays.hashCode(schemeDatas);
            hashCodeCache = result;
        }
        return hashCodeCache;
    }

    // Parcelable implementation.

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schemeType);
        // The element order written here is what the parcel constructor reads back. That
        // constructor does not sort.
        dest.writeTypedArray(schemeDatas, 0);
    }

    public DrmInitData(Parcel in) {
        schemeType = in.readString();
        schemeDatas = in.createTypedArray(SchemeData.CREATOR);
        // No sort here: the array stays in the order it was written, which is already sorted when
        // it came from writeToParcel.
        schemeCount = schemeDatas.length;
    }

    /**
     * Scheme initialization data.
     */
    public static final class SchemeData implements Parcelable {

        public static final Parcelable.Creator<SchemeData> CREATOR = new SchemeDataCreator();
        /**
         * May be null.
         */
        public final String mimeType;
        // Lazily initialized hashcode.
        public int cachedHash;
        /**
         * Returns the {@link UUID} of the given scheme data.
         */
        public static UUID getUuid(SchemeData schemeData) {
            return schemeData.uuid;
        }
        public final UUID uuid;
        public final String licenseUrl;
        /**
         * The initialization data. May be null.
         */
        public final byte[] data;
        public final boolean requiresSecureDecoder;

        /**
         * @param uuid       The {@link UUID} of the DRM scheme, or {@link C#UUID_NIL} to match
         *                   all schemes.
         * @param licenseUrl Must not be null.
         * @param data       The initialization data.
         */
        public SchemeData(UUID uuid, String licenseUrl, byte[] data) {
            // uuid and licenseUrl are checked for null here, so hashCode can call them without a
            // check.
            if (uuid == null) {
                throw new NullPointerException();
            }
            this.uuid = uuid;
            this.mimeType = null;
            if (licenseUrl == null) {
                throw new NullPointerException();
            }
            this.licenseUrl = licenseUrl;
            this.data = data;
            this.requiresSecureDecoder = false;
        }

        public SchemeData(Parcel in) {
            // The read order must match writeToParcel: the two UUID halves, mimeType, licenseUrl,
            // data, then the secure-decoder byte.
            uuid = new UUID(in.readLong(), in.readLong());
            mimeType = in.readString();
            licenseUrl = in.readString();
            data = in.createByteArray();
            requiresSecureDecoder = in.readByte() != 0;
        }

        @Override
        public boolean equals(Object obj) {
            // Both equals and hashCode leave out requiresSecureDecoder, so the two stay
            // consistent.
            if (!(obj instanceof SchemeData)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            SchemeData other = (SchemeData) obj;
            return Util.areEqual(mimeType, other.mimeType)
                && Util.areEqual(licenseUrl, other.licenseUrl)
                && Util.areEqual(uuid, other.uuid)
                && Arrays.equals(data, other.data);
        }

        @Override
        public int hashCode() {
            if (cachedHash == 0) {
                int result = uuid.hashCode();
                result = 31 * result + (mimeType == null ? 0 : mimeType.hashCode());
                result = 31 * result + licenseUrl.hashCode();
                result = 31 * result + Arrays.hashCode(data);
                cachedHash = result;
            }
            return cachedHash;
        }

        /**
         * Returns whether this initialization data applies to the specified scheme.
         *
         * <p>Note that this scheme data's {@link UUID} may be {@link C#UUID_NIL} to match all
         * UUIDs.
         *
         * @param schemeUuid The scheme {@link UUID}.
         * @return True if this initialization data applies to the scheme specified by {@code schemeUuid}.
         */
        public boolean matches(UUID schemeUuid) {
            // schemeUuid must be non-null unless this entry's uuid is UUID_NIL.
            return C.UUID_NIL.equals(uuid) || schemeUuid.equals(uuid);
        }

        // Parcelable implementation.

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(uuid.getMostSignificantBits());
            dest.writeLong(uuid.getLeastSignificantBits());
            dest.writeString(mimeType);
            dest.writeString(licenseUrl);
            dest.writeByteArray(data);
            dest.writeByte((byte) (requiresSecureDecoder ? 1 : 0));
        }

    }

}
