/*
 * On click, records non-personalized ad consent with the consent SDK, stores "npa" under the ads
 * preference and dismisses the dialog.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentOptOutListener implements View.OnClickListener {
    public final ConsentDialog dialog;

    public ConsentOptOutListener(ConsentDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A detached dialog has no activity to give the consent SDK a context, so the click then
        // does nothing.
        if (dialog.getActivity() != null){
            ConsentInformation consentInformation = ConsentInformation.getInstance(
                    dialog.getActivity()
            );
            consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
            editor.putString("pref_type_of_ads", "npa");
            // apply writes the preference in the background without blocking the click.
            editor.apply();
            dialog.dismiss();
        }
    }
}
