package unnamed;

import android.content.Intent;

import com.norvotix.base.MainActivity;
import com.norvotix.base.StatsActivity;

/**
 * Drawer item 37: opens the statistics screen, posted after the interstitial ad was asked for.
 */
public class InterstitialTask implements Runnable {

    public final MainActivity activity;

    public InterstitialTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, StatsActivity.class));
        AppUtils.overrideRtlOpenTransition(activity);
    }
}
