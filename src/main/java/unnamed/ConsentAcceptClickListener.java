/*
 * Accept handler for the consent dialog that records personalized consent with the consent SDK,
 * saves pa under pref_type_of_ads and dismisses the dialog.
 */
package unnamed;

import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentAcceptClickListener implements View.OnClickListener {
    public final ConsentDialog fragment;

    public ConsentAcceptClickListener(ConsentDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A dialog that is no longer attached to an activity ignores the tap, since the consent
        // lookup needs its context.
        if(this.fragment.getActivity() != null) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(this.fragment.getActivity());
            consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
            AppComponents.getInstance().preferences.prefs.edit().putString("pref_type_of_ads", "pa").apply();
            this.fragment.dismiss();
        }
    }
}
