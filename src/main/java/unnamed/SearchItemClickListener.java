package unnamed;

import android.view.View;

/**
 * A click on a word row's header folds the row's buttons out or in (SearchWordsAdapter).
 */
public class SearchItemClickListener implements View.OnClickListener {
    public final SearchWordsAdapter adapter;

    public SearchItemClickListener(SearchWordsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.onHeaderClick(v);
    }
}
