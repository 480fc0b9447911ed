package unnamed;

import com.norvotix.base.SearchActivity;

/**
 * Posted after a promo code unlocked the levels: the word list is built again with the levels the
 * user has now, so the words of the unlocked levels show instead of their locked placeholders.
 */
public class UnlockLevelsRefreshTask implements Runnable {
    public final SearchActivity activity;

    public UnlockLevelsRefreshTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SearchWordsAdapter old = activity.wordsAdapter;
        if (old == null || activity.sw_rv == null) {
            return;
        }

        // As in onCreate, level 0 is appended after the user's levels.
        activity.availableLevels = AppComponents.getInstance().letterStatistics.getAvailableLevels();
        activity.availableLevels.add(0);

        activity.wordsAdapter = new SearchWordsAdapter(activity, activity, activity.words,
            old.sourceItems, activity.availableLevels, activity.enabledLevels);
        activity.sw_rv.setAdapter(activity.wordsAdapter);
        // Filtered directly: applyQuery would open the promo code dialog again for its label.
        activity.wordsAdapter.filter(activity.query);
        SearchActivity.getCategoryAdapter(activity).updateWords(activity.wordsAdapter.visibleItems);
    }
}
