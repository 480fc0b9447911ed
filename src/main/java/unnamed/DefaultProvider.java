package unnamed;

public interface DefaultProvider {
    /**
     * One shared instance, created when the interface is initialized.
     */
    DefaultProvider DEFAULT = new DefaultProviderImpl();

}
