package unnamed;

import com.norvotix.base.SearchActivity;

/**
 * Posted with the code of a closed dialog of the search screen; runs that code's action.
 */
public class ShowCategoryRunnable implements Runnable {
    public final SearchActivity activity;
    public final int id;

    public ShowCategoryRunnable(SearchActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void run() {
        SearchActivity.handleMenuActionFor(activity, id);
    }
}
