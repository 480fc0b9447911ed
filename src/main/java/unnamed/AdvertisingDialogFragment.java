/*
 * Shows a non-cancelable advertising dialog with a close button and two clickable store areas. The
 * static show method adds at most one instance under the tag "advdlg". onCreate applies a
 * transparent dialog theme. onCreateView then picks a layout, centers the dialog window and wires
 * the close image to CloseClickListener and both store areas to one StoreButtonClickListener.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvotix.finnish.R;

public class AdvertisingDialogFragment extends BaseDialogFragment {

    public static void show(FragmentActivity activity) {
        // Any exception while building or showing the dialog is swallowed, so callers never see a
        // failure and simply get no dialog.
        try {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            // If a dialog with this tag is already attached, the call does nothing, which stops
            // repeated calls from stacking copies; the begun transaction is left uncommitted.
            if (activity.getSupportFragmentManager().findFragmentByTag("advdlg") != null)
                    return;

            // Placing the transaction on the back stack ties the dialog's dismissal to popping
            // that entry.
            ft.addToBackStack(null);

            AdvertisingDialogFragment purchaseFragment = new AdvertisingDialogFragment();
            purchaseFragment.show(ft, "advdlg");
        }
        catch(Exception e)
        {
        }
    }
    public AdvertisingDialogFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The style is applied in onCreate because setStyle has to run before the dialog and its
        // view are created.
        setStyle(2, R.style.Theme_Transparent_Dialog);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Boolean portraitOnly = getResources().getBoolean(R.bool.portrait_only);
        Boolean isLandscape = AppUtils.isLandscape(getActivity());

        // The landscape layout is used only when the portrait_only resource is true and the
        // activity is currently landscape; any other combination inflates the normal layout.
        View dialogView = inflater.inflate(portraitOnly && isLandscape ? R.layout.advertising_dialog_fragment_landscape
                :R.layout.advertising_dialog_fragment,	container, false);

        Dialog dialog = getDialog();
        // getDialog can be null, for example when the fragment is shown as an embedded view, so
        // window settings are applied only when a dialog window exists.
        if(dialog != null && dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            params.gravity = Gravity.CENTER|Gravity.CENTER;

            dialog.getWindow().setAttributes(params);

            // With cancel disabled, back press and outside touches do not close the dialog, so
            // leaving it depends on the listeners set below.
            dialog.setCancelable(false);
        }

        // Both layout variants must define these three ids, or the listener calls below fail with
        // a null view.
        ImageView closeBtn = (ImageView)dialogView.findViewById(R.id.advertising_dialog_close_button);
        LinearLayout buttonLayout = (LinearLayout)dialogView.findViewById(R.id.advertising_dialog_button_layout);
        LinearLayout additionalLayout = (LinearLayout)dialogView.findViewById(R.id.advertising_dialog_additional_layout);

        closeBtn.setOnClickListener(new CloseClickListener(this));


        // One listener instance serves both areas, so either area triggers the same store action.
        StoreButtonClickListener buttonListener = new StoreButtonClickListener(this);

        buttonLayout.setOnClickListener(buttonListener);
        additionalLayout.setOnClickListener(buttonListener);

        return dialogView;
    }
}
