/*
 * Calls the wrapped supplier only on the first get() and returns the cached value afterwards.
 * Double-checked locking on this instance makes concurrent first calls compute the value once.
 */
package unnamed;

public final class MemoizingSupplier<T> implements lwa<T> {

    public volatile lwa<T> delegate;

    /**
     * The volatile write, which comes after value is set, publishes value to threads that skip the
     * lock.
     */
    public volatile boolean initialized;

    public T value;

    public MemoizingSupplier(lwa<T> delegate) {
        if (delegate == null) {
            throw new NullPointerException();
        }
        this.delegate = delegate;
    }

    @Override
    public final T get() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    value = delegate.get();
                    initialized = true;
                    // Dropping the delegate lets it be collected, and it tells toString that the
                    // value is ready.
                    delegate = null;
                    return value;
                }
            }
        }
        return value;
    }

    @Override
    public final String toString() {
        // Shows the delegate before the first get() and the cached value after it.
        Object obj = delegate;
        if (obj == null) {
            String obj2 = String.valueOf(value);
            obj = StringUtils.concatWithCapacity(obj2.length() + 25, "<supplier that returned ", obj2, ">");
        }
        String obj3 = String.valueOf(obj);
        return StringUtils.concatWithCapacity(obj3.length() + 19, "Suppliers.memoize(", obj3, ")");
    }

}
