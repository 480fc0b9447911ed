package unnamed;

import com.norvotix.base.SearchActivity;

/**
 * Posted after a promo code removed the ads: no more activity ads are prepared or shown in this
 * process.
 */
public class RemoveAdsRefreshTask implements Runnable {
    public final SearchActivity activity;

    public RemoveAdsRefreshTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.adManager.disabled = true;
    }
}
