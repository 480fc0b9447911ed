/*
 * Holds one analytics record (variable name, time, category, label). It can merge that record into
 * another event of the same type, or render it through the base class's format with the field
 * names as keys.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsEvent extends BaseEvent {
    public String variableName;
    public long timeInMillis;
    public String category;
    public String label;

    /**
     * Copies only the fields that are set, so empty or null strings and a zero time leave the
     * target's own values in place. The cast throws ClassCastException if the target is any other
     * BaseEvent subtype.
     */
    public final void copyTo(BaseEvent event) {
        AnalyticsEvent analyticsEvent = (AnalyticsEvent) event;
        if (!TextUtils.isEmpty(this.variableName)) {
            analyticsEvent.variableName = this.variableName;
        }
        if (this.timeInMillis != 0) {
            analyticsEvent.timeInMillis = this.timeInMillis;
        }
        if (!TextUtils.isEmpty(this.category)) {
            analyticsEvent.category = this.category;
        }
        if (!TextUtils.isEmpty(this.label)) {
            analyticsEvent.label = this.label;
        }
    }

    /**
     * Null fields still appear as keys, and the time goes in as a boxed Long.
     */
    public final String toString() {
        Map map = new HashMap();
        map.put("variableName", this.variableName);
        map.put("timeInMillis", Long.valueOf(this.timeInMillis));
        map.put("category", this.category);
        map.put("label", this.label);
        return format(map);
    }
}
