package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The screen and callback of an action started from the search screen, while it runs.
 * MainActivity drops both when the search screen returns.
 */
public class ActionHandler {

    public Runnable callback;
    public WeakReference<Activity> activityRef = new WeakReference<>(null);
}
