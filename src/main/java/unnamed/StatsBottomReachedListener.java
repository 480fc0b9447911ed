package unnamed;

import com.norvotix.base.StatsActivity;
import com.norvotix.base.ui.components.InteractiveScrollView;

/**
 * The statistics screen's listener on its InteractiveScrollView: scrolling reveals the next card.
 */
public class StatsBottomReachedListener implements InteractiveScrollView.OnBottomReachedListener {
    public final StatsActivity activity;

    public StatsBottomReachedListener(StatsActivity activity) {
        this.activity = activity;
    }
}
