package unnamed;

import android.app.Activity;

/**
 * The find-image page's delayed step after an answer; it runs the step (UpdateRunnable) on the UI
 * thread while the page is still attached to its activity.
 */
public class UpdateOwner implements Runnable {
    public final GameFragment fragment;

    public UpdateOwner(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new UpdateRunnable(this));
        }
    }
}
