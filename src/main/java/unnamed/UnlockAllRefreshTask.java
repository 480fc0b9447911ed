package unnamed;

import com.norvotix.base.SearchActivity;

/**
 * Posted after a promo code unlocked the levels and removed the ads: does both refreshes.
 */
public class UnlockAllRefreshTask implements Runnable {
    public final SearchActivity activity;

    public UnlockAllRefreshTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new UnlockLevelsRefreshTask(activity).run();
        new RemoveAdsRefreshTask(activity).run();
    }
}
