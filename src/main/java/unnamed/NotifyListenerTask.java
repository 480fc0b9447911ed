/*
 * Runnable that tells the owner's listener whether it is enabled, reading the listener through a
 * weak reference at run time.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class NotifyListenerTask implements Runnable {
    public final DataListeners<?> owner;
    public final boolean enabled;

    public NotifyListenerTask(DataListeners<?> owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        WeakReference<DataListeners.Listener> listenerRef = this.owner.listenerRef;
        // A missing reference or a listener that has already been collected skips the notification
        // silently.
        DataListeners.Listener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onEnabledChanged(this.enabled);
        }

    }
}
