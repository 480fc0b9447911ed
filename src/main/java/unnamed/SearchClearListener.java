package unnamed;

import com.norvotix.base.SearchActivity;
import com.norvotix.base.ui.components.ClearableEditText;

/**
 * The search screen's listener on its ClearableEditText: Back hides the keyboard and a cleared
 * field keeps it up (ClearableEditText, ClearTouchListener).
 */
public class SearchClearListener implements ClearableEditText.OnClearListener {
    public final SearchActivity activity;

    public SearchClearListener(SearchActivity activity) {
        this.activity = activity;
    }
}
