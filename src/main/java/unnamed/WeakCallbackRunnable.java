/*
 * Delivers the result held by ActionCallbacks to its load callback, passing null as the second
 * argument, and does nothing when no callback reference is set or it was cleared.
 */
package unnamed;

public class WeakCallbackRunnable implements Runnable {
    public final ActionCallbacks targetRef;

    public WeakCallbackRunnable(ActionCallbacks actionCallbacks) {
        this.targetRef = actionCallbacks;
    }

    @Override
    public void run() {
        SnapshotEntry.LoadCallback listener = this.targetRef.listenerRef == null ? null : this.targetRef.listenerRef.get();
        if (listener != null) {
            listener.onLoaded(this.targetRef.result, null);
        }
    }
}
