/*
 * Holds one keyed setting entry; the constructor rejects an empty key or value through
 * AppUtils.checkNotEmptyString before storing anything, and every field except expiry is final.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Attributes {

    public final long version;
    public final String key;
    public final String value;
    public final boolean enabled;
    public long expiry;
    public final Map<String, String> extras;

    public Attributes(long version, String key, String value, boolean enabled, long expiry,
            Map<String, String> extras) {
        AppUtils.checkNotEmptyString(key);
        AppUtils.checkNotEmptyString(value);
        this.version = version;
        this.key = key;
        this.value = value;
        this.enabled = enabled;
        this.expiry = expiry;
        // Copies extras so later changes to the caller's map don't show here; null becomes the
        // immutable empty map instead.
        if (extras != null) {
            this.extras = new HashMap<>(extras);
        } else {
            this.extras = Collections.emptyMap();
        }
    }
}
