package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.norvotix.finnish.R;

/**
 * Thanks the user for liking the app's page; the main screen shows it after the next game.
 */
public class LikeConfirmDialog extends BaseDialogFragment {

    public static void show(FragmentActivity activity) {
        if (activity.getSupportFragmentManager().findFragmentByTag("lcdlg") == null) {
            new LikeConfirmDialog().show(activity.getSupportFragmentManager(), "lcdlg");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.like_confirm_title)
                .setMessage(R.string.like_confirm_body)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
