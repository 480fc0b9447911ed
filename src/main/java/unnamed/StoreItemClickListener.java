/*
 * Maps the layout resource id of the card it was built for onto one of four purchase options and
 * starts that option's purchase flow on the store activity when the card is clicked.
 */
package unnamed;

import android.view.View;

import com.norvotix.base.StoreActivity;
import com.norvotix.finnish.R;

/** Starts the purchase of the store card it is bound to, chosen by the card's layout. */
public class StoreItemClickListener implements View.OnClickListener {
    public final StoreActivity activity;
    public final Integer layoutId;

    public StoreItemClickListener(StoreActivity activity, Integer layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public void onClick(View v) {
        // The switch unboxes layoutId on each click; a card built from store_all_levels, for
        // example, starts the premium (all levels) purchase.
        switch (layoutId) {
            case R.layout.store_all_levels:
                activity.launchPurchaseFlow(StoreActivity.PurchaseOption.PO_PREMIUM);
                break;
            case R.layout.store_advanced_level:
                activity.launchPurchaseFlow(StoreActivity.PurchaseOption.PO_ADVANCED);
                break;
            case R.layout.store_intermediate_level:
                activity.launchPurchaseFlow(StoreActivity.PurchaseOption.PO_INTERMEDIATE);
                break;
            case R.layout.store_remove_ads:
                activity.launchPurchaseFlow(StoreActivity.PurchaseOption.PO_ADS);
                break;
            // A card with any other layout starts no purchase.
            default:
                break;
        }
    }
}
