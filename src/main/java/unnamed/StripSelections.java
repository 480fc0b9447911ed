package unnamed;

import android.util.SparseIntArray;

import java.util.EnumMap;

/**
 * The main screen's current strip selections, kept while the process lives: for each strip level
 * the entry chosen under each parent, and whether the level's central item is checked.
 */
public class StripSelections {
    public final EnumMap<CategoryLoader2.ImageLevel, SparseIntArray> selectedIds = new EnumMap<>(CategoryLoader2.ImageLevel.class);
    public final EnumMap<CategoryLoader2.ImageLevel, Boolean> checked = new EnumMap<>(CategoryLoader2.ImageLevel.class);

    /**
     * -1 when no entry is stored for this level and parent: ISRecyclerView reads -1 as no pending
     * word and starts the strip with its first entry in the centre.
     */
    public int getSelectedEntryId(CategoryLoader2.ImageLevel level, int parent) {
        SparseIntArray ids = selectedIds.get(level);
        return ids == null ? -1 : ids.get(parent, -1);
    }

    public void setSelectedEntryId(CategoryLoader2.ImageLevel level, int parent, int entryId) {
        SparseIntArray ids = selectedIds.get(level);
        if (ids == null) {
            ids = new SparseIntArray();
            selectedIds.put(level, ids);
        }
        ids.put(parent, entryId);
    }

    public boolean isChecked(CategoryLoader2.ImageLevel level) {
        Boolean value = checked.get(level);
        return value != null && value;
    }

    public void setChecked(CategoryLoader2.ImageLevel level, boolean isChecked) {
        checked.put(level, isChecked);
    }

    /** Forgets every selection, so the strips start from their first entries. */
    public void reset() {
        selectedIds.clear();
        checked.clear();
    }
}
