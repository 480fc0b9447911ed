/*
 * Exposes one shared Marker, built once as a MarkerImpl and wrapped by SupplierUtils, through a
 * static INSTANCE.
 */
package unnamed;

public final class SharedProvider implements Supplier {
  public static SharedProvider INSTANCE = new SharedProvider();
  public final Supplier<Marker> provider;
  public SharedProvider() {
    MarkerImpl provisionable = new MarkerImpl();
    ConstantSupplier constantSupplier =
        new ConstantSupplier<>(provisionable);
    provider = SupplierUtils.wrap(constantSupplier);
  }
  @Override
  public final Object get() {
    return (Marker) provider.get();
  }
}
