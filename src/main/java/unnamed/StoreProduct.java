package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** The details of a store product as the billing service describes it: its id and price. */
public class StoreProduct {
    public final String sku;
    /** The formatted price with its currency, e.g. "4,99 €". */
    public final String price;
    public final long priceAmountMicros;

    public StoreProduct(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        price = object.optString("price");
        priceAmountMicros = object.optLong("price_amount_micros");
    }
}
