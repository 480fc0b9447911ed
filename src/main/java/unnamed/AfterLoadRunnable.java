package unnamed;

import com.norvotix.base.SearchActivity;

/**
 * Posted once the word list has loaded: queues the search tutorial, and brings the keyboard up
 * for the query when no tutorial step is left to show.
 */
public class AfterLoadRunnable implements Runnable {
    public final SearchActivity activity;

    public AfterLoadRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SearchActivity.startTutorial(activity);

        if (!AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_SEARCH)) {
            SearchActivity.showSoftKeyboardFor(activity, SearchActivity.getSearchField(activity));
        }
    }
}
