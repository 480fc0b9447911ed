/*
 * Wraps a supplier so that its value is computed once and then returned from a cached field on
 * every later call. A missing delegate is rejected up front by the constructor. The cached flag
 * and value are transient, so a deserialized copy computes its value again.
 */
package unnamed;

import java.io.Serializable;

public final class MemoizedSupplier<T> implements Supplier<T>, Serializable {
    public final Supplier<T> delegate;
    public transient volatile boolean initialized;
    public transient T value;

    public MemoizedSupplier(Supplier<T> delegate) {
        if (delegate == null) {
            throw new NullPointerException();
        }
        this.delegate = delegate;
    }

    @Override
    public final T get() {
        // Double-checked locking: the volatile flag lets the fast path skip the lock, and the
        // second check inside stops two threads that both saw false from computing twice.
        if(!this.initialized) {
            synchronized(this) {
                if(!this.initialized) {
                    Object computed = this.value = this.delegate.get();
                    // Set after value is written, so a reader that sees true through the volatile
                    // flag also sees the value.
                    this.initialized = true;
                    return (T)computed;
                }
            }
        }

        return (T)this.value;
    }

    @Override
    public final String toString() {
        Object description;
        if(this.initialized) {
            String valueText = String.valueOf(this.value);
            // The capacity hint is the text length plus the length of the fixed literals.
            description = InlineUtils.concat(valueText.length() + 25, "<supplier that returned ", valueText, ">");
        } else {
            // Before the first get the delegate itself is described, so toString never triggers
            // the computation.
            description = this.delegate;
        }

        String descriptionText = String.valueOf(description);
        return InlineUtils.concat(descriptionText.length() + 19, "Suppliers.memoize(", descriptionText, ")");
    }
}
