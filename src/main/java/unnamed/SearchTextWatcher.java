package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.norvotix.base.SearchActivity;

/**
 * Filters the search screen's lists as the query is typed.
 */
public class SearchTextWatcher implements TextWatcher {
    public final SearchActivity activity;

    public SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.applyQuery(s.toString());
    }
}
