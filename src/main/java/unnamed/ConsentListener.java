/*
 * Records, in shared preferences, which ad type to use after a consent-information update, and
 * whether the one-time default for requests in or possibly in the EEA has been applied. On
 * success, an EEA-or-unknown request whose "pref_set_ads_type" flag is still true gets status
 * PERSONALIZED and the flag cleared, while any other request just clears the flag. The reported
 * status then stores "pa" or "npa" under "pref_type_of_ads", or opens the consent dialog when the
 * status is unknown inside the EEA. On failure only non-EEA requests are set to "pa", and both
 * callbacks do nothing when the activity is null or finishing.
 */
package unnamed;

import android.content.SharedPreferences;

import com.norvotix.base.MainActivity;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentListener implements ConsentInfoUpdateListener
{

    public final MainActivity activity;

    public ConsentListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus)
    {
        // The null and finishing check keeps a closed screen from opening the consent dialog.
        if (activity != null && !activity.isFinishing())
        {

            boolean userInEEA = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
            if (userInEEA)
            {

                // A missing key reads as true, so the first update in the EEA applies the
                // PERSONALIZED default, and the stored false stops it from being applied again.
                if (AppComponents.getInstance().preferences.prefs.getBoolean("pref_set_ads_type", true))
                {
                    ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
                    SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
                    editor.putBoolean("pref_set_ads_type", false);
                    editor.apply();
                }
            }
            else
            {
                SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
                editor.putBoolean("pref_set_ads_type", false);
                editor.apply();
            }

            // This branches on the callback argument, not on the status set above, so a first EEA
            // update that reports UNKNOWN still shows the dialog.
            if (consentStatus == ConsentStatus.UNKNOWN)
            {
                if (userInEEA)
                {
                    ConsentDialog.showConsentDialog(activity);
                }
                else
                {
                    SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
                    editor.putString("pref_type_of_ads", "pa");
                    editor.apply();
                }
            }
            else if (consentStatus == ConsentStatus.PERSONALIZED)
            {
                SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
                editor.putString("pref_type_of_ads", "pa");
                editor.apply();
            }
            else if (consentStatus == ConsentStatus.NON_PERSONALIZED)
            {
                // Outside the EEA a NON_PERSONALIZED status still stores "pa".
                if (userInEEA)
                {
                    SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
                    editor.putString("pref_type_of_ads", "npa");
                    editor.apply();
                }
                else
                {
                    SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
                    editor.putString("pref_type_of_ads", "pa");
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription)
    {
        if (activity != null && !activity.isFinishing())
        {

            // For EEA-or-unknown requests a failed update leaves the stored ad type as it was.
            boolean userInEEA = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
            if (!userInEEA)
            {
                SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
                editor.putString("pref_type_of_ads", "pa");
                editor.apply();
            }
        }
    }
}
