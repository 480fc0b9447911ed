/*
 * Refreshes the main activity's drawer and, unless the navigation drawer is open, schedules the
 * main-screen tutorial.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout;

import com.norvotix.base.MainActivity;

public class DeferredNavigationTask implements Runnable {
    public final MainActivity activity;

    public DeferredNavigationTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        activity.refreshDrawer();

        DrawerLayout drawerLayout = MainActivity.getNavDrawer(activity).drawerLayout;
        // 8388611 is Gravity.START, so postDelayedStart runs when there is no drawer layout or its
        // start-side drawer is closed. Its fourth argument is true only while no tutorial is
        // visible.
        if (drawerLayout == null ? true :!drawerLayout.isDrawerOpen(8388611)) {
            activity = this.activity;
            AppUtils.postDelayedStart(
                    activity,
                    TutorialManager.TutorialScreen.AT_MAIN,
                    activity,
                    !MainActivity.isTutorialVisible(activity),
                    true);
        }
    }
}
