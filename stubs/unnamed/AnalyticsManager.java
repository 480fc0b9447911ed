package unnamed;

import android.content.Context;

/**
 * Stand-in for Google Analytics v4's GoogleAnalytics entry point, which no open registry serves.
 * It hands out trackers that keep their hits on this device instead of sending them.
 */
public class AnalyticsManager {

    private static AnalyticsManager instance;

    public final Context context;

    private AnalyticsManager(Context context) {
        this.context = context;
    }

    public static synchronized AnalyticsManager get(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The configuration resource (R.xml.analytics) names the tracker; it is not read here. */
    public AnalyticsTracker newTracker(int configResId) {
        return new AnalyticsTracker();
    }
}
