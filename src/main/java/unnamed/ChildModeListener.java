package unnamed;

import android.widget.CompoundButton;

import com.norvotix.base.SettingsActivity;

/**
 * The settings' child-mode switch: stores the choice, and ads are then requested as directed at
 * children.
 */
public class ChildModeListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;

    public ChildModeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppComponents.getInstance().preferences.setChildDirected(isChecked);
    }
}
