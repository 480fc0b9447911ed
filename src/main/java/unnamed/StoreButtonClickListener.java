package unnamed;

import android.view.View;

public class StoreButtonClickListener implements View.OnClickListener {
    public final AdvertisingDialogFragment fragment;

    public StoreButtonClickListener(AdvertisingDialogFragment advertisingDialogFragment) {
        this.fragment = advertisingDialogFragment;
    }

    @Override
    public void onClick(View view) {
        AppUtils.openAppStoreListing(this.fragment.getActivity());
        // The store listing is opened first, then the dialog closes.
        this.fragment.dismiss();
    }

}
