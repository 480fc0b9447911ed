package unnamed;

import android.support.v7.widget.RecyclerView;

import com.norvotix.base.ui.search.SearchWordsRecyclerView;

/**
 * Posted after the word list got its saved position back: reports the list idle, so its listener
 * brings the category list to the first visible word.
 */
public class ScrollRestoreTask implements Runnable {
    public final SearchWordsRecyclerView recyclerView;

    public ScrollRestoreTask(SearchWordsRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        SearchWordsRecyclerView.dispatchScrollStateChanged(recyclerView, recyclerView, RecyclerView.SCROLL_STATE_IDLE);
    }
}
