package unnamed;

public class WeakCallbackRunnable implements Runnable {
    public final ActionCallbacks targetRef;

    public WeakCallbackRunnable(ActionCallbacks actionCallbacks) {
        this.targetRef = actionCallbacks;
    }

    @Override
    public void run() {
        // Does nothing once the listener is absent or collected. The second argument is always
        // null.
        if (this.targetRef.listenerRef != null && this.targetRef.listenerRef.get() != null) {
            this.targetRef.listenerRef.get().onLoaded(this.targetRef.result, null);
        }
    }
}
