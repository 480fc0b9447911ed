package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.norvotix.finnish.R;

/**
 * Shown for a locked level: how many words of the level below are learned out of those needed,
 * and the ways to unlock it now: the store, and for the intermediate level a like of the app's
 * page. The host activity implements Listener and gets the action with the level.
 */
public class DifficultyDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    public enum Type {
        UDT_INTER,
        UDT_ADV
    }

    public enum Action {
        UD_STORE,
        UD_LIKE
    }

    public interface Listener {
        void onDifficultyAction(Action action, int level);
    }

    public static void show(FragmentActivity activity, int learned, int required, int icon, int level, Type type) {
        if (activity.getSupportFragmentManager().findFragmentByTag("uddlg") != null) {
            return;
        }
        DifficultyDialog dialog = new DifficultyDialog();
        Bundle args = new Bundle();
        args.putInt("learned", learned);
        args.putInt("required", required);
        args.putInt("icon", icon);
        args.putInt("level", level);
        args.putInt("type", type.ordinal());
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "uddlg");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Type type = Type.values()[args.getInt("type")];
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(args.getInt("icon"))
                .setTitle(type == Type.UDT_ADV ? R.string.ud_title_adv : R.string.ud_title_inter)
                .setMessage(getString(R.string.ud_body, args.getInt("learned"), args.getInt("required")))
                .setPositiveButton(R.string.ud_store, this)
                .setNegativeButton(android.R.string.cancel, null);
        if (type == Type.UDT_INTER) {
            builder.setNeutralButton(R.string.ud_like, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Action action = which == DialogInterface.BUTTON_NEUTRAL ? Action.UD_LIKE : Action.UD_STORE;
        if (action == Action.UD_LIKE) {
            AppUtils.openFacebookPage(getActivity());
        }
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onDifficultyAction(action, getArguments().getInt("level"));
        }
    }
}
