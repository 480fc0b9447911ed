/*
 * Supplies one shared component through a singleton; get returns whatever the delegate supplies,
 * cast to SharedComponent.
 */
package unnamed;

public final class SingletonProvider implements ValueProvider {

    public static SingletonProvider INSTANCE;
    public final ValueProvider<SharedComponent> delegate;

    static {
        INSTANCE = new SingletonProvider();
    }

    public SingletonProvider() {
        // The delegate is built once per instance from a ConstantSupplier wrapped by zM.a.
        this.delegate = zM.a(new ConstantSupplier<>(new SharedComponentImpl()));
    }


    @Override
    public final Object get() {
        return (SharedComponent)this.delegate.get();
    }
}
