package zendesk.support;

import java.util.Map;

/** Stand-in for the Zendesk Support SDK's RequestUpdates: unread answers per request id. */
public class RequestUpdates {

    private final Map<String, Integer> requestUpdates;

    public RequestUpdates(Map<String, Integer> requestUpdates) {
        this.requestUpdates = requestUpdates;
    }

    public boolean hasUpdatedRequests() {
        return !requestUpdates.isEmpty();
    }

    public Map<String, Integer> getRequestUpdates() {
        return requestUpdates;
    }
}
