package unnamed;

/**
 * Stand-in for the Play services registry whose lock guards AppUtils.getProvider: it only
 * declares the provider type that AppUtils keeps.
 */
public final class ProviderRegistry {

    public interface Provider {
    }
}
