/*
 * Holds one entry with key, parent id, name, description and level, and a map that stores one or
 * two values per entry under the entry's key.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.List;

/**
 * Entries are equal when their keys match, and the hash is the key, so two entries with the same
 * key but different names or parents collapse in hash sets and maps.
 */
public final class SnapshotEntry {

    public String label;
    public boolean checked;
    public String description = null;
    public String name = null;

    public final int level;
    /**
     * The only field used by equals and hashCode.
     */
    public final int key;
    public int parentId = 0;
    public final boolean pending;
    public String prefix = "";
    public boolean modified = false;

    public interface LoadCallback {
        void onCode(int res);
        void onLoaded(List<SnapshotEntry> result, SparseIntArray failures);
        void onError(Exception ex);
    }

    /**
     * All entries built with this constructor have key 0 and are therefore equal to each other.
     */
    public SnapshotEntry() {
        level = 0;
        key = 0;
        pending = false;
    }

    /**
     * Only the first matching prefix in PackIndexes.prefixes order is removed and remembered; with
     * no match the name and prefix stay as they are, and a null name throws.
     */
    public void stripPrefix() {
        String[] prefixes = PackIndexes.prefixes;
        for (String str : prefixes) {
            if (name.startsWith(str)) {
                name = name.substring(str.length(), name.length());
                prefix = str;
                return;
            }
        }
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!obj.getClass().equals(SnapshotEntry.class)) return false;
        SnapshotEntry item = (SnapshotEntry) obj;
        return item.key == key;
    }
    @Override
    public int hashCode() {
        return key;
    }
    @Override
    public String toString() {
        return StringUtils.newBuilder("{")
                .append(key).append(", ")
                .append(parentId).append(", ")
                .append(name).append(", ")
                .append(description).append(", ")
                .append(level).append(", ")
                .append(modified)
                .append("}")
                .toString();
    }
    /**
     * Arguments map as k to key, r to parentId, n to name, d to description and s to level.
     */
    public SnapshotEntry(int k, int r, String n, String d, int s, boolean mod, boolean pend) {
        key = k;
        parentId = r;
        name = n;
        description = d;
        level = s;
        pending = pend;
        prefix = "";
        modified = false;
    }
    public static final class SparseValueMap<Value> {
        public final SparseArray<Value> values;

        /**
         * Without taskInProgress, value i goes under entry i's key; with it, values come in pairs,
         * so entry 1 with key 5 stores newValue[2] under 5 and newValue[3] under 5 + 17576 =
         * 17581, and newValue must hold twice as many items as current.
         */
        public SparseValueMap(List<SnapshotEntry> current, List<Value> newValue, boolean taskInProgress) {

            values = new SparseArray<>(current.size());
            for (int i = 0; i < current.size(); i++) {
                int idx = taskInProgress ? (i * 2) : i;
                values.append(current.get(i).key, newValue.get(idx));

                // the second value of each pair is stored under a shifted key
                if (taskInProgress) {
                    values.append(current.get(i).key + 17576, newValue.get(idx + 1));
                }
            }
        }
        /**
         * The argument is a key rather than a position; a missing key gives null.
         */
        public Value getValue(int index) {
            try {
                return values.get(index);
            } catch (Exception ex) {
                return null;
            }
        }
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("{ ");
            for (int i = 0; i < values.size(); i++) {
                sb.append("[").append(Integer.toString(values.keyAt(i))).append(",")
                        .append(values.valueAt(i).toString()).append("] ");
            }
            return sb.append("}").toString();
        }
    }
}
