package unnamed;

import android.support.v4.app.DialogFragment;

/**
 * The app's dialogs (MessageDialogFragment, LanguageDialog, PromoCodeDialog,
 * AdvertisingDialogFragment) are support DialogFragments, shown with show(manager or
 * transaction, tag).
 */
public class BaseDialogFragment extends DialogFragment {
}
