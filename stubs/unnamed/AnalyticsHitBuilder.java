package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics v4's HitBuilders.HitBuilder: collects the fields of one hit. */
public class AnalyticsHitBuilder<T extends AnalyticsHitBuilder> {

    private final Map<String, String> fields = new HashMap<>();

    @SuppressWarnings("unchecked")
    public T set(String key, String value) {
        fields.put(key, value);
        return (T) this;
    }

    public Map<String, String> build() {
        return new HashMap<>(fields);
    }
}
