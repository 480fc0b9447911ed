package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push-notification SDK: the builder takes the app's settings and start()
 * registers nothing, since no push service can be reached; no message ever arrives.
 */
public class PushManager {

    public enum Mode { Notification }

    public static Builder createBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public final Context context;
        public boolean debug;
        public Mode mode;
        public boolean autoStart;
        public NotificationProvider provider;

        Builder(Context context) {
            this.context = context;
        }

        public void start() {
            Log.d("PushManager", "push service not available; mode " + mode + ", autoStart " + autoStart);
        }
    }
}
