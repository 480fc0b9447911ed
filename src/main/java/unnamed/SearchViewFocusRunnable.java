package unnamed;

import android.support.v7.widget.SearchView;

/**
 * Refreshes the focused state of a {@link SearchView}.
 */
public class SearchViewFocusRunnable implements Runnable {
    /**
     * Held strongly, so a queued instance keeps the SearchView reachable until it runs.
     */
    public final SearchView searchView;

    public SearchViewFocusRunnable(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void run() {
        this.searchView.updateFocusedState();
    }
}
