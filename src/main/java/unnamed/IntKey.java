/*
 * Immutable int wrapper usable as a map key, with value equality and a shared ZERO instance.
 */
package unnamed;

public final class IntKey {
    public static final IntKey ZERO = new IntKey(0);
    public final int value;

    public IntKey(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other != null) {
                Class otherClass = other.getClass();
                // The exact class is compared, so any other type, even one holding the same
                // number, is never equal.
                if (IntKey.class == otherClass) {
                    IntKey key = (IntKey)other;
                    return this.value == key.value;
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Returning the value keeps equal keys hashing alike.
        return this.value;
    }
}
