/*
 * Shows the premium offer as a three-button alert dialog and reports the tapped button to the host
 * activity through Listener, always with the label "promo". show adds at most one instance, under
 * the tag "pmdlg". Taps are dropped when the host does not implement Listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.norvotix.finnish.R;

/**
 * Offers the premium levels: a free trial, the store, or closing. The host activity implements
 * Listener and starts the trial or opens the store; the label goes to the statistics.
 */
public class PromoDialog2 extends BaseDialogFragment implements DialogInterface.OnClickListener {

    public interface Listener {
        void onTrialStarted(String label);

        void onPurchaseRequested(String label);

        void onDialogClosed();
    }

    public static void show(FragmentActivity activity) {
        // While a fragment is already registered under "pmdlg", repeated calls add nothing, so
        // dialogs never stack.
        if (activity.getSupportFragmentManager().findFragmentByTag("pmdlg") == null) {
            new PromoDialog2().show(activity.getSupportFragmentManager(), "pmdlg");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.promo_title)
                .setMessage(R.string.promo_body)
                .setPositiveButton(R.string.promo_trial, this)
                .setNeutralButton(R.string.promo_buy, this)
                .setNegativeButton(R.string.promo_close, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // After a restore the host activity may not be the one that opened the dialog, so the cast
        // is checked first.
        if (!(getActivity() instanceof Listener)) {
            return;
        }
        Listener listener = (Listener) getActivity();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onTrialStarted("promo");
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            listener.onPurchaseRequested("promo");
        } else {
            // The negative button, and any other button value, is treated as a close.
            listener.onDialogClosed();
        }
    }
}
