package unnamed;

import com.norvotix.base.MainActivity;

/**
 * Runs shortly after a game ended well: the achievements it earned are sent to the games service
 * (kept for later while signed out), and the drawer shows the new word counts.
 */
public class GameFinishedTask implements Runnable {

    public final MainActivity activity;

    public GameFinishedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        AppComponents.getInstance().achievementManager.submitPendingAchievements();
        activity.refreshDrawer();
    }
}
