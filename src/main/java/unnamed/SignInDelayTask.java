package unnamed;

import com.norvotix.base.MainActivity;

/**
 * Runs a moment after the games sign-in succeeded: the achievements earned while signed out are
 * sent, and the drawer shows the account.
 */
public class SignInDelayTask implements Runnable {

    public final MainActivity activity;

    public SignInDelayTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GamesSignInManager manager = AppComponents.getInstance().signInManager;
        if (manager.hasPendingAchievements) {
            manager.hasPendingAchievements = false;
            AppComponents.getInstance().achievementManager.submitPendingAchievements();
        }
        activity.refreshList();
    }
}
