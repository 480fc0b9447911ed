/*
 * A serializable Supplier that always returns the value given at construction. Its equals and
 * hashCode are based on that value, so two suppliers of equal values compare equal.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;

public final class ConstantSupplier<T>
        implements Supplier<T>, Serializable {
    public final T value;

    public ConstantSupplier(T value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ConstantSupplier) {
            ConstantSupplier that = (ConstantSupplier) obj;
            // The reference check covers two null values and the same instance; otherwise
            // value.equals decides.
            return value == that.value
                    || (value != null && value.equals(that.value));
        }

        return false;
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array, so a null value gives 31.
        return Arrays.hashCode(new Object[]{value});
    }

    @Override
    public final String toString() {
        String str = String.valueOf(value);
        // The capacity hint is the value string's length plus 22, the count of fixed characters in
        // the prefix and the closing parenthesis.
        return StringUtils.concat(str.length() + 22, "Suppliers.ofInstance(", str, ")");
    }
}
