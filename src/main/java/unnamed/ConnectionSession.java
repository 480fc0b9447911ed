/*
 * Declares a channel session that sends messages, events and errors, takes a handler and can be
 * destroyed.
 */
package unnamed;

public interface ConnectionSession extends SubscriptionApi {
    void sendMessage(String channel);

    void sendEvent(String event);

    void sendError(String error);

    void destroy();

    void setHandler(BundleHolder handler);

    SessionChannel getChannel();
}
