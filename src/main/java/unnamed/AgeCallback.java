package unnamed;

import com.norvotix.base.PhaseOneLSActivity;

/**
 * Stores the age dialog's answer (child-directed ads for a user under 13) and that the dialog was
 * answered, so it is not shown again, then lets PhaseOneLSActivity go on to phase two.
 */
public class AgeCallback {

    public final PhaseOneLSActivity activity;

    public AgeCallback(PhaseOneLSActivity activity) {
        this.activity = activity;
    }

    public void onAgeSelected(boolean underThirteen) {
        AppComponents.getInstance().preferences.prefs.edit()
                .putBoolean("pref_child_directed", underThirteen)
                .putBoolean("user_show_dialog_about_age", false)
                .apply();
        PhaseOneLSActivity.setShowAgeDialog(activity, false);
        PhaseOneLSActivity.openPhaseTwo(activity);
    }
}
