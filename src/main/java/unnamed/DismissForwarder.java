package unnamed;

import android.app.Activity;

/**
 * Set as a MessageDialogFragment's dismiss listener: when the dialog is dismissed, the dialog asks
 * the host activity for the request's permissions (request code 2, answered in
 * GamesSignInManager.onRequestPermissionsResult).
 */
public class DismissForwarder implements MessageDialogFragment.DismissListener {
    public final Activity host;
    public final String[] request;

    public DismissForwarder(Activity host, String[] request) {
        this.host = host;
        this.request = request;
    }
}
