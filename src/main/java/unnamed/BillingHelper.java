/*
 * Keeps one billing-service connection per helper and runs its calls in a fixed order. startSetup
 * must succeed first, and every later operation checks setupDone. Purchase flows and inventory
 * refreshes then take the single async slot through flagStartAsync and must release it through
 * endAsyncOperation. A purchase flow keeps its request code, sku and listener in fields until the
 * host activity passes its result to handleActivityResult, which clears them and reports.
 * queryInventory runs queryPurchases and then querySkuDetails, and a failure is thrown as a
 * BillingException carrying the service's code or a helper code from ResponseCodes.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app billing helper (billing API 3): sets up the connection to the billing service,
 * queries the owned products and their details, and runs purchase flows. Purchases count only
 * with a signature that verifies against the store's public key.
 */
public class BillingHelper {

    /**
     * Called once for each startSetup with the outcome of the billing-support check.
     */
    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryFinished(IabResult result, InventoryData inventory);
    }

    /**
     * Hears how each purchase flow ends: refused at the start, failed to launch, cancelled,
     * rejected or completed; sku is the one the flow was started with.
     */
    public interface PurchaseListener {
        void onPurchaseFinished(IabResult result, String sku);
    }

    /**
     * The application context, so the helper keeps no activity alive between calls.
     */
    public final Context context;
    public final String signatureBase64;
    public BillingService service;
    /**
     * setupDone gates every service call, and asyncInProgress with asyncOperation allows only one
     * flow or query to run at a time.
     */
    public boolean setupDone, disposed, asyncInProgress;
    public String asyncOperation = "";

    /**
     * State of the running purchase flow; a non-null purchaseListener marks a flow that is waiting
     * for its activity result.
     */
    public int purchaseRequestCode;
    public String purchaseSku;
    public PurchaseListener purchaseListener;

    public BillingHelper(Context context, String signatureBase64) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = signatureBase64;
    }

    /**
     * Asks whether billing version 3 supports in-app items. setupDone becomes true only on OK, the
     * listener hears the outcome before this returns, failure included, and a second call after a
     * success throws.
     */
    public void startSetup(SetupFinishedListener listener) {
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        service = BillingService.connect(context);
        int response = service.isBillingSupported(3, context.getPackageName(), "inapp");
        setupDone = response == ResponseCodes.OK;
        listener.onSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Error checking for billing v3 support."));
    }

    /**
     * A purchase result that arrives later is ignored by handleActivityResult, and checkSetupDone
     * fails until setup runs again.
     */
    public void dispose() {
        setupDone = false;
        disposed = true;
        service = null;
        purchaseListener = null;
    }

    /**
     * Throws rather than queues while another operation runs; the message names both, for example
     * launchPurchaseFlow while refresh inventory is running.
     */
    public void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException(StringUtils.concat("Can't start async operation (", operation, ") because another async operation is in progress: " + asyncOperation));
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    /**
     * Must follow every flagStartAsync on both success and failure paths, or every later operation
     * throws.
     */
    public void endAsyncOperation() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException(StringUtils.concat("IAB helper is not set up. Can't perform operation: ", operation));
    }

    /**
     * Starts the store's buy screen for sku; its answer comes back through handleActivityResult
     * with requestCode. A refusal of the service is reported to the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
        // Checked before the async slot is claimed, so a helper that is not set up throws without
        // leaving the slot taken.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", payload);
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        // A refusal frees the slot before the listener runs, so the listener can start another
        // operation.
        if (response != ResponseCodes.OK) {
            endAsyncOperation();
            listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), sku);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // Stored before the buy screen starts, because its answer only arrives later through
        // handleActivityResult.
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        try {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later result with this request code is not taken as this flow's
            // answer.
            purchaseListener = null;
            endAsyncOperation();
            listener.onPurchaseFinished(new IabResult(-1004, "Failed to send intent."), sku);
        }
    }

    /** True when the result is the answer of the running purchase flow, which it then finishes. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no flow waiting, are left to the caller.
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        PurchaseListener listener = purchaseListener;
        // The flow state is cleared and the slot freed before the listener is called, so the
        // listener may launch the next flow.
        purchaseListener = null;
        endAsyncOperation();

        IabResult result;
        if (data == null) {
            result = new IabResult(ResponseCodes.HELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE extra counts as OK, so the outcome then depends on
            // resultCode and the purchase data.
            int response = data.getIntExtra("RESPONSE_CODE", ResponseCodes.OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // With an OK screen and an OK response, success needs both the purchase data and a
            // signature that verifies; an OK screen with another response reports that response, a
            // cancelled screen reports a user cancel, and any other result code reports an unknown
            // response.
            if (resultCode == Activity.RESULT_OK && response == ResponseCodes.OK) {
                if (purchaseData == null || signature == null) {
                    result = new IabResult(ResponseCodes.HELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
                } else if (!AppUtils.verifyPurchaseSignature(signatureBase64, purchaseData, signature)) {
                    result = new IabResult(ResponseCodes.HELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchaseSku);
                } else {
                    result = new IabResult(ResponseCodes.OK, "Success");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(ResponseCodes.HELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(ResponseCodes.HELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        listener.onPurchaseFinished(result, purchaseSku);
        return true;
    }

    /** Queries on a background thread; the listener hears the result on the calling thread. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The Handler is created here on the calling thread's looper, which is how the listener
        // gets back to that thread, so the calling thread must have a looper.
        new Thread(new InventoryRefreshTask(this, querySkuDetails, skus, listener, new Handler())).start();
    }

    /** The owned products, and with querySkuDetails also the details of skus. */
    public static InventoryData queryInventory(BillingHelper helper, boolean querySkuDetails, List<String> skus) throws BillingException {
        // Purchases are queried first; if the detail query throws, the caller gets the exception
        // and no inventory.
        InventoryData inventory = new InventoryData();
        helper.queryPurchases(inventory);
        if (querySkuDetails) {
            helper.querySkuDetails(inventory, skus);
        }
        return inventory;
    }

    /** Purchases whose signature does not verify are left out. */
    public void queryPurchases(InventoryData inventory) throws BillingException {
        String continueToken = null;
        // Pages through the owned items: each answer may carry a continuation token, and a null or
        // empty token ends the loop.
        do {
            Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", continueToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != ResponseCodes.OK) {
                throw new BillingException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (skus == null || purchases == null || signatures == null) {
                throw new BillingException(ResponseCodes.HELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            // The three lists are read at the same index, so entry i of each list belongs to one
            // purchase.
            for (int i = 0; i < purchases.size(); i++) {
                if (AppUtils.verifyPurchaseSignature(signatureBase64, purchases.get(i), signatures.get(i))) {
                    inventory.purchases.put(skus.get(i), purchases.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && !continueToken.isEmpty());
    }

    public void querySkuDetails(InventoryData inventory, List<String> skus) throws BillingException {
        // A null or empty list makes no service call and leaves the details untouched.
        if (skus == null || skus.isEmpty()) return;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle answer = service.getSkuDetails(3, context.getPackageName(), "inapp", query);
        int response = answer.getInt("RESPONSE_CODE");
        ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
        // The code thrown is the service's code when it is not OK; when the service returns OK but
        // no DETAILS_LIST, it is HELPER_BAD_RESPONSE.
        if (response != ResponseCodes.OK || details == null) {
            throw new BillingException(response != ResponseCodes.OK ? response : ResponseCodes.HELPER_BAD_RESPONSE, "Error querying product details.");
        }
        try {
            for (String json : details) {
                StoreProduct product = new StoreProduct(json);
                inventory.details.put(product.sku, product);
            }
        } catch (JSONException e) {
            throw new BillingException(ResponseCodes.HELPER_BAD_RESPONSE, "Error parsing JSON response.");
        }
    }
}
