/*
 * Shared supplier built once around a DefaultConfigValues passed through SupplierUtils.wrap; get
 * delegates to that wrapped supplier.
 */
package unnamed;

public final class SingletonSupplier implements ValueSupplier {
    public static SingletonSupplier INSTANCE = new SingletonSupplier();

    public final ValueSupplier<ConfigValues> supplier;

    public SingletonSupplier() {
        this.supplier = SupplierUtils.wrap(new ConstantSupplier<>(new DefaultConfigValues()));
    }

    @Override
    public final Object get() {
        return (ConfigValues) this.supplier.get();
    }
}
