package unnamed;

import com.norvotix.base.PhaseTwoLSActivity;
import com.norvotix.finnish.R;

/**
 * Posted by PhaseTwoLSActivity when the requested level is not on the device: tells the user that
 * the levels on the device are used. The dialog's id 8 resumes the level resolution.
 */
public class StepRunnable implements Runnable {

    public final PhaseTwoLSActivity activity;

    public StepRunnable(PhaseTwoLSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        MessageDialogFragment.show(activity, MessageDialogFragment.MessageType.MDT_MESSAGE,
                activity.getString(R.string.level_unavailable_title), activity.getString(R.string.level_unavailable_message), 8);
    }
}
