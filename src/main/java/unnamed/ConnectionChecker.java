package unnamed;

import android.app.Activity;
import android.os.Handler;

/**
 * Checks that the device is online before a purchase starts. The answer reaches the listener on
 * the next pass of the calling thread, with the source code it was asked with.
 */
public class ConnectionChecker {

    public interface Listener {
        void onConnectionChecked(Result result, int source);
    }

    /** The order counts: listeners read the ordinal (0 online, 1 offline, 2 check failed). */
    public enum Result {
        CR_CONNECTED,
        CR_NO_INTERNET,
        CR_FAILED
    }

    public static <A extends Activity & Listener> void check(final A activity, final int source) {
        Result result;
        try {
            result = NetworkChecker.isConnected(activity) ? Result.CR_CONNECTED : Result.CR_NO_INTERNET;
        } catch (RuntimeException e) {
            result = Result.CR_FAILED;
        }
        final Result checked = result;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                activity.onConnectionChecked(checked, source);
            }
        });
    }
}
