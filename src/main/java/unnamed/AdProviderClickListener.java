/*
 * Turns a tap on a row of the consent dialog's provider list into the privacy policy link of the
 * provider at that position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.google.ads.consent.AdProvider;

import java.util.List;

/**
 * A tap on an ad provider in the consent dialog opens that provider's privacy policy.
 */
public class AdProviderClickListener implements AdapterView.OnItemClickListener {
    public final ConsentDialog dialog;
    public final List<AdProvider> providers;

    public AdProviderClickListener(ConsentDialog dialog, List<AdProvider> providers) {
        this.dialog = dialog;
        this.providers = providers;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A dialog no longer attached to its activity has nothing to open the link with, so the
        // tap is ignored.
        if (dialog.getActivity() != null) {
            AppUtils.openUrl(providers.get(position).getPrivacyPolicyUrlString(), dialog.getActivity());
        }
    }
}
