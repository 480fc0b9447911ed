package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the favorites list (sub-category 16905), keyed by their id. A later list merges
 * into the store: entries with a new id are added, those with a known id replace the old ones.
 */
public class ItemListStore {

    public final SparseArray<SnapshotEntry> entries;

    public ItemListStore(List<SnapshotEntry> list) {
        entries = new SparseArray<>(list.size());
        merge(list);
    }

    public void merge(List<SnapshotEntry> list) {
        for (SnapshotEntry entry : list) {
            entries.put(entry.key, entry);
        }
    }

    /** Hands the store's entries to the callback as a list; a missing store gives an empty list. */
    public static void deliver(SnapshotEntry.LoadCallback callback, ItemListStore store) {
        List<SnapshotEntry> list = new ArrayList<>();
        if (store != null) {
            for (int i = 0; i < store.entries.size(); i++) {
                list.add(store.entries.valueAt(i));
            }
        }
        callback.onLoaded(list, null);
    }
}
