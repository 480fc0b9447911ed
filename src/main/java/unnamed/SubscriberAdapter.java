/*
 * Subscriber that, for each event it receives, adds a Registration of itself and that event to the
 * shared handlers list.
 */
package unnamed;

public final class SubscriberAdapter extends Subscriber {

    public final Subscribers subscribers;

    public SubscriberAdapter(Subscribers subscribers) {
        this.subscribers = subscribers;
    }

    @Override
    public void onEvent(Event event) {
        this.subscribers.handlers.add(new Registration(this, event));
    }
}
