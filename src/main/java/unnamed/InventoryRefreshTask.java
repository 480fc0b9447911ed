/*
 * Runs an inventory query on whatever thread runs it and hands the outcome back through a handler.
 * The query's inventory becomes the result, or the error result carried by a billing exception
 * replaces the default. The helper's async operation is ended before any dispatch. Nothing is
 * posted once the helper is disposed or when no listener was given.
 */
package unnamed;

import android.os.Handler;

import java.util.List;

public class InventoryRefreshTask implements Runnable {
    public final BillingHelper inventory;
    public final boolean forceRefresh;
    public final List ownedItems;
    public final BillingHelper.QueryInventoryListener listener;
    public final Handler handler;

    public InventoryRefreshTask(BillingHelper inventory, boolean forceRefresh, List ownedItems, BillingHelper.QueryInventoryListener listener, Handler handler) {
        this.inventory = inventory;
        this.forceRefresh = forceRefresh;
        this.ownedItems = ownedItems;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        InventoryData inv = null;
        // Starts as success code 0 and is replaced only if the query throws.
        IabResult result = new IabResult(0,
                "Inventory refresh successful.");

        try {
            inv = BillingHelper.queryInventory(this.inventory, this.forceRefresh, this.ownedItems);
        }
        catch (BillingException internalError) {
            result = internalError.result;
        }

        // Runs on both the success and failure paths, before the result is posted.
        this.inventory.endAsyncOperation();
        if (!this.inventory.disposed && this.listener != null)
        {
            // The dispatch task runs on the handler's thread; inv stays null when the query
            // failed.
            this.handler.post(new DispatchTask(this, result, inv));
        }
    }
}
