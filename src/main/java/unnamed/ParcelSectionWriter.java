/*
 * Reads and writes fields within a window of a Parcel, each stored as an int size, an int field id
 * and the payload. Writing calls startField, which closes the previous field, then writes the
 * payload; endField patches in the size afterwards. Reading calls seekToField to place the parcel
 * at a field's payload, and createChild opens a nested window from there.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

public class ParcelSectionWriter extends SectionedParcel {
    public final Parcel parcel;
    public final int start;
    public final int end;
    /**
     * The next record to scan. seekToField only moves it forward, so a field stored before it
     * cannot be found again.
     */
    public int position;
    public final String prefix;
    public int currentField;
    public final SparseIntArray offsets;

    public ParcelSectionWriter(Parcel parcel, int start, int end, String prefix) {
        this.offsets = new SparseIntArray();
        this.currentField = -1;
        this.position = 0;
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = this.start;
        this.prefix = prefix;
    }

    @Override
    public boolean seekToField(int fieldId) {
        int foundAtPosition = -1;

        //Loop to find and read field to check position
        while (this.position < this.end) {
            // Each step jumps a whole record by its stored size, which includes the 8-byte header.
            // On a match the parcel sits just past the header, at the payload.
            this.parcel.setDataPosition(this.position);
            int size = this.parcel.readInt();
            int readFieldId = this.parcel.readInt();
            this.position += size;
            if (readFieldId == fieldId) {
                foundAtPosition = this.parcel.dataPosition();
                break;
            }
        }

        //If found go to position
        if (foundAtPosition == -1) {
            // Not found: position has reached end, so later seeks in this window fail too.
            return false;
        } else {
            this.parcel.setDataPosition(foundAtPosition);
            return true;
        }
    }

    @Override
    public void startField(int fieldId) {
        this.endField();
        this.currentField = fieldId;
        // The record start is stored per field id, so a repeated id overwrites the earlier offset.
        // The 0 is a placeholder for the size.
        this.offsets.put(this.currentField, this.parcel.dataPosition());

        this.parcel.writeInt(0);
        this.parcel.writeInt(fieldId);
    }

    @Override
    public String readString() {
        return this.parcel.readString();
    }

    @Override
    public SectionedParcel createChild() {
        // After a successful seek, position is the end of that record, so the child covers just
        // its payload; a record at 200 of size 40 gives a child from 208 to 240. Without a seek,
        // the child runs to this window's end.
        return new ParcelSectionWriter(this.parcel, this.parcel.dataPosition(), this.position == this.start ? this.end : this.position, StringUtils.concat(new StringBuilder(), this.prefix, "  "));
    }

    @Override
    public void endField() {
        if (this.currentField >= 0) {
            int fieldStart = this.offsets.get(this.currentField);
            int currentPosition = this.parcel.dataPosition();
            // Example: a field started at 100 with one int payload ends at 112, so 12 is written
            // at 100 and the parcel returns to 112 for the next write.
            this.parcel.setDataPosition(fieldStart);
            this.parcel.writeInt(currentPosition - fieldStart);
            this.parcel.setDataPosition(currentPosition);
        }
    }
}
