package unnamed;

import com.norvotix.base.SearchActivity;

/**
 * Posted after the category list started scrolling to the word list's first visible word: marks
 * that category row as the current one.
 */
public class ScrollToWordRunnable implements Runnable {
    public final SearchActivity activity;
    public final int position;

    public ScrollToWordRunnable(SearchActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        RecyclerAdapter adapter = SearchActivity.getCategoryAdapter(activity);
        if (adapter != null) {
            adapter.setCurrentPosition(position);
        }
    }
}
