/*
 * Runnable that works on the owner's tracker: it first logs the stored event name with its delay,
 * then logs an event named by the owner's toString.
 */
package unnamed;

public final class DelayedEventTask implements Runnable {

    public final EventTracker owner;
    public final String eventName;
    public final long delayMillis;

    public DelayedEventTask(EventTracker owner, String eventName, long delayMillis) {
        this.owner = owner;
        this.eventName = eventName;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        EventTracker.getTracker(this.owner).logDelayed(this.eventName, this.delayMillis);
        EventTracker.getTracker(this.owner).logEvent(this.owner.toString());
    }
}
