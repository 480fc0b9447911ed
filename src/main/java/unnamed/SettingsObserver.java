/*
 * Content observer that only raises the shared SettingsFlags.changed flag, leaving any reaction to
 * whoever reads it.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

public final class SettingsObserver extends ContentObserver {
    public SettingsObserver(Handler handler) {
        // The handler argument is ignored; with a null handler, onChange runs on the thread that
        // delivers the change.
        super((Handler)null);
    }

    @Override
    public final void onChange(boolean selfChange) {
        SettingsFlags.changed.set(true);
    }
}
