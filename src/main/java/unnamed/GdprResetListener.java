package unnamed;

import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.norvotix.base.SettingsActivity;

/**
 * The settings' GDPR reset button: forgets the user's ad consent and leaves the settings, so the
 * main screen asks for consent again.
 */
public class GdprResetListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public GdprResetListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.UNKNOWN);
        activity.onBackPressed();
    }
}
