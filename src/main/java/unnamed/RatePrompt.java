package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.norvotix.finnish.R;

/**
 * Asks the user to rate the app. The host activity implements Listener and gets the choice with
 * a label for the statistics: rate (the store listing), feedback (RateHelper) or later.
 */
public class RatePrompt extends BaseDialogFragment implements DialogInterface.OnClickListener {

    /** The order matters: the host opens the store for ordinal 0 and RateHelper for ordinal 1. */
    public enum Choice {
        RC_RATE,
        RC_FEEDBACK,
        RC_LATER
    }

    public interface Listener {
        void onRateChoice(Choice choice, String label);

        /** The text the user wrote in RateHelper's feedback form. */
        void onShareSelected(String msg);
    }

    public static void show(FragmentActivity activity) {
        if (activity.getSupportFragmentManager().findFragmentByTag("rtdlg") == null) {
            new RatePrompt().show(activity.getSupportFragmentManager(), "rtdlg");
        }
    }

    /** Closes the prompt once a choice is made. */
    public static void markDone(FragmentActivity activity) {
        Fragment prompt = activity.getSupportFragmentManager().findFragmentByTag("rtdlg");
        if (prompt instanceof DialogFragment) {
            ((DialogFragment) prompt).dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_body)
                .setPositiveButton(R.string.rate_now, this)
                .setNeutralButton(R.string.rate_feedback, this)
                .setNegativeButton(R.string.rate_later, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!(getActivity() instanceof Listener)) {
            return;
        }
        Listener listener = (Listener) getActivity();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onRateChoice(Choice.RC_RATE, "rate");
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            listener.onRateChoice(Choice.RC_FEEDBACK, "feedback");
        } else {
            listener.onRateChoice(Choice.RC_LATER, "later");
        }
    }
}
