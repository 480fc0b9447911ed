package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The app's full-screen ads between screens: a screen that stops prepares an ad, and the next
 * screen that starts presents it. No ad network is reached on this build (see AdsManager), so no
 * ad ever loads and present only clears the prepared request.
 */
public class AdManager {

    /** Set when the user must see no ads; prepare and present are then skipped. */
    public boolean disabled;
    /** The screen that asked for the next ad, until a screen starts. */
    public WeakReference<Activity> preparedBy;

    public void prepare(Activity activity) {
        preparedBy = new WeakReference<>(activity);
    }

    public void present(Activity activity) {
        preparedBy = null;
    }
}
