/*
 * Provider subtype that exposes one shared DefaultProviderImpl instance as DEFAULT.
 */
package unnamed;

public interface DefaultProvider extends ProviderRegistry.Provider {
    DefaultProvider DEFAULT = new DefaultProviderImpl();

}
