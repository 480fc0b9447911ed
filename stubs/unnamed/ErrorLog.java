package unnamed;

import android.util.Log;

/** Stand-in for the library error reporter that AppUtils calls: logs the message and the value. */
public final class ErrorLog {

    public static void report(String message, Object value) {
        Log.e("ErrorLog", message + ": " + value);
    }
}
