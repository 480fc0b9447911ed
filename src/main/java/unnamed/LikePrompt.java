/*
 * Shows a two-button prompt, at most one at a time per activity, since show first looks for a
 * fragment tagged "lkdlg"; both buttons route to onClick, which turns the pressed button into a
 * result for the host.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.norvotix.finnish.R;

/**
 * Asks the user to like the app's page. The host activity implements Listener: a like opens the
 * page there, and the label goes to the statistics.
 */
public class LikePrompt extends BaseDialogFragment implements DialogInterface.OnClickListener {

    public interface Listener {
        void onLikeResult(boolean liked, String label);
    }

    public static void show(FragmentActivity activity) {
        if (activity.getSupportFragmentManager().findFragmentByTag("lkdlg") == null) {
            new LikePrompt().show(activity.getSupportFragmentManager(), "lkdlg");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.like_title)
                .setMessage(R.string.like_body)
                .setPositiveButton(R.string.like_now, this)
                .setNegativeButton(R.string.like_later, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A host that does not implement Listener gets no result, though the dialog still closes
        // on either button.
        if (getActivity() instanceof Listener) {
            // Positive gives (true, "like"); negative gives (false, "later").
            boolean liked = which == DialogInterface.BUTTON_POSITIVE;
            ((Listener) getActivity()).onLikeResult(liked, liked ? "like" : "later");
        }
    }
}
