package unnamed;

import java.util.Comparator;

/**
 * Orders the hidden entries, the games, by id, which is their GameData.GameType ordinal.
 */
public class HiddenCategoryComparator implements Comparator<SnapshotEntry> {

    public HiddenCategoryComparator(CategoryLoader2.CategoryDataSource source) {
        // The order needs nothing from the source.
    }

    @Override
    public int compare(SnapshotEntry a, SnapshotEntry b) {
        return a.key < b.key ? -1 : (a.key == b.key ? 0 : 1);
    }
}
