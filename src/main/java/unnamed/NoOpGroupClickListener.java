package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

// Returns false so that the list handles group clicks itself.
public class NoOpGroupClickListener implements ExpandableListView.OnGroupClickListener {

    /**
     * The fragment argument is not kept, so the listener holds no state.
     */
    public NoOpGroupClickListener(PhonemesFragment fragment) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return false;
    }
}
