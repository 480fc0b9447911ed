package unnamed;

import android.widget.CompoundButton;

/**
 * The switch of a level row (1 to 3) selects or unselects that level's words for the lessons.
 * The last selected level cannot be switched off: the switch goes back on.
 */
public class LevelSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final DrawerMenu drawerMenu;
    public final int level;

    public LevelSwitchListener(DrawerMenu drawerMenu, int level) {
        this.drawerMenu = drawerMenu;
        this.level = level;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!isChecked && drawerMenu.isExactlyOneLevelPassed()) {
            button.setChecked(true);
            return;
        }

        UserPreferences prefs = AppComponents.getInstance().preferences;
        switch (level) {
            case 1:
                prefs.setBeginnerLevelSelected(isChecked);
                break;
            case 2:
                prefs.setIntermediateLevelSelected(isChecked);
                break;
            case 3:
                prefs.setAdvancedLevelSelected(isChecked);
                break;
        }
    }
}
