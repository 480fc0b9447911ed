/*
 * Stores FieldData values against int keys in two parallel arrays, of which the first size slots
 * are in use. clone copies those keys and clones each non-null value into a new instance sized for
 * them. equals and hashCode read the same slots in order, so the same entries stored in a
 * different order are not equal.
 */
package unnamed;

public final class SparseObjects implements Cloneable {
    public int[] keys;
    public FieldData[] values;
    public int size;

    static {
        new FieldData();
    }

    public SparseObjects() {
        this(10);
    }

    public SparseObjects(int initialCapacity) {
        // Capacity is rounded up through the first 2^i - 12 at or above four times the request.
        // For 10, n is 40, the first fitting value is 52, and 52 / 4 gives 13 slots.
        int n = initialCapacity << 2;
        int i;
        for (i = 4; i < 32; ++i) {
            int exp = 1 << i;
            if (n <= exp - 12) {
                n = exp - 12;
                break;
            }
        }
        n /= 4;
        this.keys = new int[n];
        this.values = new FieldData[n];
        this.size = 0;
    }

    public final FieldData valueAt(int index) {
        return this.values[index];
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final int size() {
        return this.size;
    }

    @Override
    public final Object clone() {
        int size = this.size;
        // The new instance always gets at least size slots, and a null value stays null in the
        // copy.
        SparseObjects clone = new SparseObjects(size);
        System.arraycopy(this.keys, 0, clone.keys, 0, size);
        for (int i = 0; i < size; i++) {
            if (this.values[i] != null) {
                clone.values[i] = (FieldData) this.values[i].clone();
            }
        }
        clone.size = size;
        return clone;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof SparseObjects)) {
            return false;
        } else {
            SparseObjects o = (SparseObjects) other;
            int size = this.size;
            if (size != o.size) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (this.keys[i] != o.keys[i]) {
                    return false;
                }
            }
            for (int i = 0; i < size; i++) {
                if (!this.values[i].equals(o.values[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int hashCode = 17;
        for(int i = 0; i < this.size; i++) {
            hashCode = 31*hashCode + keys[i];
            hashCode = 31*hashCode + values[i].hashCode();
        }
        return hashCode;
    }
}
