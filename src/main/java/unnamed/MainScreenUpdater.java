package unnamed;

import com.norvotix.base.MainActivity;

public class MainScreenUpdater implements Runnable {

    public final MainActivity activity;

    public MainScreenUpdater(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {

        // Does nothing without a nav drawer. Otherwise it closes the drawer, refreshes its
        // header, then passes 19 to onIndexChanged.
        if(MainActivity.getNavDrawer(activity) != null) {
            MainActivity.getNavDrawer(activity).closeDrawer(false);
            MainActivity.getNavDrawer(activity).refreshTopSection();
            activity.onIndexChanged(19);
        }
    }
}
