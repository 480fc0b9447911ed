package zendesk.support;

/**
 * Stand-in for the Zendesk Support SDK's entry point. No support desk is reached: its providers
 * answer as for a user who has sent no requests.
 */
public enum Support {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();

    public ProviderStore provider() {
        return providerStore;
    }
}
