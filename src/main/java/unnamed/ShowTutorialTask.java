package unnamed;

import android.app.Activity;

/**
 * Shows the next tutorial step on the manager's current screen, unless the activity or the
 * callback is gone by then.
 */
public class ShowTutorialTask implements Runnable {

    public final TutorialManager owner;

    public ShowTutorialTask(TutorialManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Activity activity = owner.activityRef == null ? null : owner.activityRef.get();
        TutorialManager.TutorialCallback callback = owner.callbackRef == null ? null : owner.callbackRef.get();
        if (activity == null || callback == null) {
            return;
        }
        owner.showStep(activity, owner.screen, callback);
    }
}
