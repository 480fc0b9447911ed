package unnamed;

import com.norvotix.base.StatsActivity;

/**
 * Posted by the statistics screen 500 ms after it scheduled the next card: shows the loaded
 * summary again, which reveals that card.
 */
public class StatsRevealTask implements Runnable {
    public final StatsActivity activity;

    public StatsRevealTask(StatsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Statistics statistics = AppComponents.getInstance().statistics;
        if (!activity.isFinishing() && statistics.summary != null) {
            StatsActivity.showSummary(activity, statistics.summary);
        }
    }
}
