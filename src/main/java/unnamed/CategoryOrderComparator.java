package unnamed;

import java.util.Comparator;

/**
 * Orders categories and sub-categories by their parent, then by id, so each category's
 * sub-categories stand together in database order and the app's own entries (ids from 16901)
 * come after the database's.
 */
public class CategoryOrderComparator implements Comparator<SnapshotEntry> {

    public CategoryOrderComparator(CategoryLoader2.CategoryDataSource source) {
        // The order needs nothing from the source.
    }

    @Override
    public int compare(SnapshotEntry a, SnapshotEntry b) {
        if (a.parentId != b.parentId) {
            return a.parentId < b.parentId ? -1 : 1;
        }
        return a.key < b.key ? -1 : (a.key == b.key ? 0 : 1);
    }
}
