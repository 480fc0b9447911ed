package unnamed;

import android.content.DialogInterface;

import com.norvotix.base.MainActivity;

/**
 * The OK button of the level-up dialog: switches to the level after the current one, as drawer
 * items 20 and 21 do.
 */
public class LevelChangeListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public LevelChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int level = AppComponents.getInstance().preferences.getDifficulty();
        if (level < 3) {
            // drawer items 19 to 21 are levels 1 to 3
            activity.onIndexChanged(level + 19);
        }
    }
}
