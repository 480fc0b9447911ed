/*
 * Shows the ad-consent dialog as a DialogFragment with two pages in a ViewSwitcher. The first page
 * holds the opt-out, accept and more-information buttons, and the second lists ad providers taken
 * from ConsentInformation. The page in view outlives recreation: secondPageShown is saved under
 * "bbk" and read back in onCreate, so onCreateView can open straight on page two. When the
 * portrait_only resource is true, onCreate locks the host activity to portrait and onDismiss hands
 * orientation back to the user. showConsentDialog is the entry point and adds at most one
 * instance, under the tag "cdlg".
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norvotix.finnish.R;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;

import java.util.ArrayList;
import java.util.List;

public class ConsentDialog extends DialogFragment {

    /**
     * Child 0 is the button page and child 1 holds the provider list; set in onCreateView and read
     * by other classes through getConsentSwitcher.
     */
    public ViewSwitcher consentSwitcher;
    public Boolean portraitOnly = false;
    public boolean secondPageShown = false;

    /**
     * Returns the value it stores, so a caller can set the flag and use the result in one
     * expression.
     */
    public static boolean setSecondPageShown(ConsentDialog dialog, boolean shown) {
        dialog.secondPageShown = shown;
        return shown;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else, because onDismiss checks the same flag to decide whether to
        // unlock orientation.
        portraitOnly = getResources().getBoolean(R.bool.portrait_only);
        if (portraitOnly) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Null on a first creation, which leaves the dialog on page one.
        if (savedInstanceState != null) {
            secondPageShown = savedInstanceState.getBoolean("bbk", false);
        }
        // no-frame dialog style
        setStyle(2, R.style.Theme_Transparent_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.consent_dialog, container, false);

        Dialog mDialog = getDialog();

        // The window attributes can only be changed when a dialog and its window exist. Outside
        // dismissal and the default back behaviour are turned off here, and onResume handles the
        // back key instead.
        if (mDialog != null && mDialog.getWindow() != null) {
            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            mDialog.getWindow().setAttributes(params);
            setCancelable(false);
        }

        consentSwitcher = (ViewSwitcher) v.findViewById(R.id.consent_view_switcher);
        // Taken before setDisplayedChild, so it is the provider page even when restoring to page
        // two; taken afterwards it would be the button page.
        final View nextView = consentSwitcher.getNextView();
        ListView consentListView = (ListView) nextView.findViewById(R.id.consentListView);

        if (secondPageShown) {
            // Without the in-animation, the restored page appears at once instead of sliding in.
            consentSwitcher.setInAnimation(null);
            consentSwitcher.setDisplayedChild(1);
        }

        TextView buttonOptOut = (TextView) v.findViewById(R.id.consent_dialog_button_no);
        buttonOptOut.setOnClickListener(new ConsentOptOutListener(this));

        TextView buttonCollect = (TextView) v.findViewById(R.id.consent_dialog_button_yes);
        buttonCollect.setOnClickListener(new ConsentAcceptClickListener(this));

        TextView linkMoreInformation = (TextView) v.findViewById(R.id.consent_text_to_next);
        linkMoreInformation.setOnClickListener(new ConsentMoreInfoListener(this));

        // The list stays empty and gets no item listener when there are no providers or the list
        // is null.
        List<AdProvider> adProviders = ConsentInformation.getInstance(getActivity()).getAdProviders();
        if (adProviders != null && adProviders.size() > 0) {
            // The adapter gets a copy of the provider list, while the item listener keeps the
            // original list.
            AdProviderAdapter adapter = new AdProviderAdapter(getActivity(), new ArrayList<AdProvider>(adProviders));
            consentListView.setAdapter(adapter);

            consentListView.setOnItemClickListener(new AdProviderClickListener(this, adProviders));
        }

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // unlock orientation changes
        if (portraitOnly && getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onResume() {
        super.onResume();

        // BackKeyListener takes over the back key, because setCancelable(false) stops the default
        // dismissal.
        getDialog().setOnKeyListener(new BackKeyListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate reads back.
        outState.putBoolean("bbk", secondPageShown);

        super.onSaveInstanceState(outState);
    }

    public static ViewSwitcher getConsentSwitcher(ConsentDialog dialog) {
        return dialog.consentSwitcher;
    }

    public static void showConsentDialog(FragmentActivity activity) {
        FragmentTransaction transaction;
        // A fragment already registered under "cdlg" means nothing new is shown; the transaction
        // begun above is then never committed. Any exception along the way is swallowed, so the
        // caller gets neither an error nor a dialog.
        try {
            transaction = activity.getSupportFragmentManager().beginTransaction();

            Object prev = activity.getSupportFragmentManager().findFragmentByTag("cdlg");
            if (prev != null) {
                return;
            }
            // A null name puts the dialog on the back stack, so popping the stack removes it.
            transaction.addToBackStack((String) null);

            new ConsentDialog().show(transaction, "cdlg");

        } catch (Exception e) {
        }
    }
}
