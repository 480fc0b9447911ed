package unnamed;

import android.app.Activity;

/**
 * Runs shortly after a screen resumed: the games service gets the screen's view for its popups.
 */
public class ResumeTask implements Runnable {

    public final Activity activity;

    public ResumeTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            AppComponents.getInstance().signInManager.onResume(activity);
        }
    }
}
