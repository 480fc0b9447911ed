package unnamed;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics v4's Tracker: a sent hit is written to the log (the real one posts
 * it to the analytics service).
 */
public class AnalyticsTracker {

    public boolean exceptionReporting;
    public boolean sessionTracking;
    public boolean enabled = true;

    public void setSessionTracking(boolean sessionTracking) {
        this.sessionTracking = sessionTracking;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void send(Map<String, String> hit) {
        if (enabled) {
            Log.d("Analytics", hit.toString());
        }
    }
}
