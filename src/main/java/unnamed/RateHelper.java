package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvotix.finnish.R;

/**
 * The feedback form offered by RatePrompt: the user writes what to improve and sends it to the
 * host activity (RatePrompt.Listener.onShareSelected).
 */
public class RateHelper extends BaseDialogFragment {

    public EditText messageText;

    public static void show(FragmentActivity activity) {
        if (activity.getSupportFragmentManager().findFragmentByTag("rhdlg") == null) {
            new RateHelper().show(activity.getSupportFragmentManager(), "rhdlg");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE.
        setStyle(1, R.style.Theme_AppTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate_feedback, container, false);
        messageText = (EditText) view.findViewById(R.id.et_feedback);
        view.findViewById(R.id.b_feedback_send).setOnClickListener(new DelegatingClickListener(this));
        return view;
    }

    /** Hands the written text to the host, then closes the form. */
    public static void handleClick(RateHelper helper) {
        if (helper.getActivity() instanceof RatePrompt.Listener) {
            ((RatePrompt.Listener) helper.getActivity()).onShareSelected(helper.messageText.getText().toString());
        }
        helper.dismiss();
    }
}
