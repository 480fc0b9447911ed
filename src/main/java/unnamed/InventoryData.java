package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the products the user owns (each with a verified signature) and
 * the details of the products asked for.
 */
public class InventoryData {
    /** Owned product id to its purchase data (JSON). */
    public final Map<String, String> purchases = new HashMap<>();
    public final Map<String, StoreProduct> details = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public StoreProduct getDetails(String sku) {
        return details.get(sku);
    }
}
