package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import com.norvotix.base.SearchActivity;

/**
 * The keyboard's search (or done) key on the search field applies the query and hides the
 * keyboard, so the results can be seen.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchActivity activity;

    public SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        activity.applyQuery(SearchTextWatcher.searchedText(v.getText()));
        SearchActivity.hideKeyboardFor(activity);
        return true;
    }
}
