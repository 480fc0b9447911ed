/*
 * Closes the advertising dialog when its close button is tapped, with no other effect.
 */
package unnamed;

import android.view.View;

/**
 * The close button of AdvertisingDialogFragment: closes the dialog.
 */
public class CloseClickListener implements View.OnClickListener {
    public final AdvertisingDialogFragment fragment;

    public CloseClickListener(AdvertisingDialogFragment advertisingDialogFragment) {
        this.fragment = advertisingDialogFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.dismiss();
    }
}
