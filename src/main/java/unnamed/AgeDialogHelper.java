package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvotix.finnish.R;

/**
 * Asks whether the user is under 13, for the children's tag of the ad requests. The dialog cannot
 * be cancelled; the answer goes to the callback.
 */
public class AgeDialogHelper {

    public static void show(Activity activity, final AgeCallback callback) {
        if (activity.isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onAgeSelected(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.age_dialog_title)
                .setMessage(R.string.age_dialog_message)
                .setPositiveButton(R.string.age_dialog_under, listener)
                .setNegativeButton(R.string.age_dialog_over, listener)
                .setCancelable(false)
                .show();
    }
}
