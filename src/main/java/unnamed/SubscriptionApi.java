/*
 * API that subscribes or unsubscribes a callback listener for a named topic.
 */
package unnamed;

public interface SubscriptionApi extends ApiBase, ApiExtension {

  void subscribe(String topic, Callback<? super SubscriptionApi> listener);

  void unsubscribe(String topic, Callback<? super SubscriptionApi> listener);

}
