// Stand-in for the app's in-app billing helper (ActivityController over Google Play billing),
// which is not rebuilt. It reports a working billing connection with no purchases: every status
// is IPS_UNKNOWN / IRS_UNKNOWN, that is unpaid. Only the members the startup code calls.
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class ActivityController {

    public enum PurchaseStatus { IPS_UNKNOWN }

    public enum BillingStatus { IPS_UNKNOWN }

    public enum ProductStatus { IPS_UNKNOWN }

    public enum RestoreStatus { IRS_UNKNOWN }

    public interface SetupListener {
        void onInitFailed(Exception e);

        void startSync();
    }

    public interface StatusListener {
        void onCheckFailed(Exception e);

        void onStatusChanged(PurchaseStatus status, BillingStatus mode, ProductStatus status2, RestoreStatus mode2);
    }

    public boolean connected;

    /** The connection is made at once; the listener then starts the status check. */
    public void connect(Activity activity, SetupListener listener) {
        connected = true;
        listener.startSync();
    }

    public void disconnect() {
        connected = false;
    }

    /** No purchase is ever found. */
    public void refresh(StatusListener listener, boolean force) {
        listener.onStatusChanged(PurchaseStatus.IPS_UNKNOWN, BillingStatus.IPS_UNKNOWN, ProductStatus.IPS_UNKNOWN, RestoreStatus.IRS_UNKNOWN);
    }

    /** No purchase flow is ever started, so no result is the billing helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
