package unnamed;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

/**
 * A tap anywhere on a level row of the drawer flips the row's switch.
 */
public class LevelRowClickListener implements View.OnClickListener {

    public final DrawerMenu drawerMenu;
    public final SwitchCompat levelSwitch;

    public LevelRowClickListener(DrawerMenu drawerMenu, SwitchCompat levelSwitch) {
        this.drawerMenu = drawerMenu;
        this.levelSwitch = levelSwitch;
    }

    @Override
    public void onClick(View view) {
        levelSwitch.toggle();
    }
}
