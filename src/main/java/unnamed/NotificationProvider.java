package unnamed;

import android.content.Context;

/**
 * The app's notification provider that FELApplication hands to the push SDK, which asks it for
 * the notifications of incoming push messages.
 */
public class NotificationProvider {

    public final Context context;

    public NotificationProvider(Context context) {
        this.context = context;
    }
}
