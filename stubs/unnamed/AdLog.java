package unnamed;

import android.util.Log;

/** Stand-in for the ads SDK's logger: writes to logcat under the tag "Ads". */
public final class AdLog {

    public static void debug(String message) {
        Log.d("Ads", message);
    }

    public static void warn(String message) {
        Log.w("Ads", message);
    }

    public static void error(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
