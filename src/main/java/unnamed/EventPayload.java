/*
 * Pairs an event name with a Bundle of extras, both fixed at construction.
 */
package unnamed;

import android.os.Bundle;

public class EventPayload {
    public final String name;
    public final Bundle extras;

    public EventPayload(String name, Bundle extras) {
        this.name = name;
        this.extras = extras;
    }
}
