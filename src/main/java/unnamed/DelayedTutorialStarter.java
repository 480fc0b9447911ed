package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Starts the tutorial of a screen after a delay (AppUtils.postDelayedStart). The activity and
 * callback are held weakly, and nothing is shown once the activity is finishing.
 */
public class DelayedTutorialStarter implements Runnable {

    public final WeakReference<Activity> activityRef;
    public final TutorialManager.TutorialScreen screen;
    public final WeakReference<TutorialManager.TutorialCallback> callbackRef;

    public DelayedTutorialStarter(Activity activity, TutorialManager.TutorialScreen screen, TutorialManager.TutorialCallback callback) {
        activityRef = new WeakReference<>(activity);
        this.screen = screen;
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void run() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppComponents.getInstance().tutorialManager.showWhenLaidOut(activity, screen, callbackRef.get());
    }
}
