package unnamed;

import com.norvotix.base.SearchActivity;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the search screen's categories by their parent, then alphabetically by the name the
 * user reads (description), in the user's language.
 */
public class SearchResultComparator implements Comparator<SnapshotEntry> {
    public final Collator collator;

    public SearchResultComparator(SearchActivity activity) {
        collator = Collator.getInstance(AppUtils.getCurrentLocale());
    }

    @Override
    public int compare(SnapshotEntry a, SnapshotEntry b) {
        if (a.parentId != b.parentId) {
            return a.parentId < b.parentId ? -1 : 1;
        }
        String first = a.description == null ? "" : a.description;
        String second = b.description == null ? "" : b.description;
        return collator.compare(first, second);
    }
}
