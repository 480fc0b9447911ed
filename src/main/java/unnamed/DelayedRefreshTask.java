package unnamed;

import com.norvotix.base.MainActivity;

/**
 * Runs after a settings change (language or difficulty, forMainCategory true) or a level switch in
 * the drawer (false): the level data is loaded again through the phase-two loader, whose result
 * rebuilds the drawer and the main screen.
 */
public class DelayedRefreshTask implements Runnable {

    public final MainActivity activity;
    public final boolean forMainCategory;

    public DelayedRefreshTask(MainActivity activity, boolean forMainCategory) {
        this.activity = activity;
        this.forMainCategory = forMainCategory;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        // The strips start again from the first category only after a settings change.
        if (forMainCategory && activity.lessonFragment != null) {
            activity.lessonFragment.category = null;
        }
        activity.restartPhaseTwo();
    }
}
