package unnamed;

import com.norvotix.base.MainActivity;

/**
 * Runs once the updated support request has been opened: its update is read, so the drawer's
 * support icon goes back to the plain one.
 */
public class ReopenTask implements Runnable {

    public final MainActivity activity;

    public ReopenTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.showSupportIcon(activity, 0);
    }
}
