package unnamed;

import com.norvotix.base.MainActivity;

public class MainScreenUpdater implements Runnable {

    public final MainActivity activity;

    public MainScreenUpdater(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {

        // Does nothing without a nav drawer. Otherwise it disables the drawer, refreshes its
        // items, then passes 19 to onIndexChanged.
        if(MainActivity.getNavDrawer(activity) != null) {
            MainActivity.getNavDrawer(activity).setDrawerEnabled(false);
            MainActivity.getNavDrawer(activity).refreshItems();
            activity.onIndexChanged(19);
        }
    }
}
