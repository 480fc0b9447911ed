package zendesk.support;

/** Stand-in for the Zendesk Support SDK's ProviderStore. */
public class ProviderStore {

    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
