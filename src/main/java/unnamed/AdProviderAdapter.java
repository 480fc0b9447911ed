package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.ads.consent.AdProvider;

import java.util.ArrayList;

/**
 * The consent dialog's list of ad providers, one row with the provider's name each.
 */
public class AdProviderAdapter extends ArrayAdapter<String> {

    public AdProviderAdapter(Context context, ArrayList<AdProvider> providers) {
        super(context, android.R.layout.simple_list_item_1);
        for (AdProvider provider : providers) {
            add(provider.getName());
        }
    }
}
