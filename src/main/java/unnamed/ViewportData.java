/*
 * Event holding screen and viewport dimensions, colour depth and language. mergeInto copies the
 * fields this event has set onto another ViewportData, and toString renders all six fields through
 * the base class's formatMap.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Track viewport information.
 */
public final class ViewportData extends BaseEvent {
    public int screenColors;
    public int screenHeight;
    public String language;
    public int screenWidth;
    public int viewportHeight;
    public int viewportWidth;

    @Override
    public final void mergeInto(BaseEvent event) {
        ViewportData target = (ViewportData) event;
        // Zero, and an empty or null language, count as unset and never overwrite the target, so
        // merging cannot reset a target field to 0. The cast throws ClassCastException for other
        // event types.
        if (this.screenColors != 0) {
            target.screenColors = this.screenColors;
        }

        if (this.screenWidth != 0) {
            target.screenWidth = this.screenWidth;
        }

        if (this.screenHeight != 0) {
            target.screenHeight = this.screenHeight;
        }

        if (this.viewportWidth != 0) {
            target.viewportWidth = this.viewportWidth;
        }

        if (this.viewportHeight != 0) {
            target.viewportHeight = this.viewportHeight;
        }

        if (!TextUtils.isEmpty(this.language)) {
            target.language = this.language;
        }

    }

    @Override
    public final String toString() {
        // All six fields are put in the map, including zero or null values.
        Map map = new HashMap();
        map.put("language", this.language);
        map.put("screenColors", this.screenColors);
        map.put("screenWidth", this.screenWidth);
        map.put("screenHeight", this.screenHeight);
        map.put("viewportWidth", this.viewportWidth);
        map.put("viewportHeight", this.viewportHeight);
        return formatMap(map);
    }
}
