/*
 * Delivers the captured enabled flag to the owner's current listener when run, and does nothing if
 * the reference or its target is null.
 */
package unnamed;

public class DeferredCallback implements Runnable {

    public final ActivityController owner;
    public final boolean enabled;

    public DeferredCallback(ActivityController owner, boolean enabled) {
        super();
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run()
    {
        if (owner.listenerRef != null && owner.listenerRef.get() != null)
        {
            owner.listenerRef.get().onCallback(enabled);
        }
    }
}
