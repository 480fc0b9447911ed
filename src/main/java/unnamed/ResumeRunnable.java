package unnamed;

import com.norvotix.base.GameLSActivity;

import java.lang.ref.WeakReference;

/**
 * Posted by GameLSActivity.onResume: prepares the next lesson (GameLSActivity.prepareGame) once
 * the loading screen is up, unless the screen has gone meanwhile.
 */
public class ResumeRunnable implements Runnable {

    public final WeakReference<GameLSActivity> activityRef;

    public ResumeRunnable(GameLSActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        GameLSActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            GameLSActivity.prepareGame(activity);
        }
    }
}
