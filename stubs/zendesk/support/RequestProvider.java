package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.HashMap;

/**
 * Stand-in for the Zendesk Support SDK's RequestProvider. Without a support desk there are no
 * tickets, so no request has updates.
 */
public class RequestProvider {

    public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
        if (callback != null) {
            callback.onSuccess(new RequestUpdates(new HashMap<String, Integer>()));
        }
    }
}
