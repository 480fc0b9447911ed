/*
 * Holds a value that is always present: b always returns true and a returns the value. Equality,
 * the hash code and the Optional.of text all derive from the held value.
 */
package unnamed;

public final class OptionalValue<T> extends iwa<T> {
  public final T value;

  public OptionalValue(T value) {
    this.value = value;
  }

  @Override
  public final boolean b() {
    return true;
  }

  @Override
  public final T a() {
    return value;
  }

  @Override
  public final boolean equals(Object object) {
    if (object instanceof OptionalValue) {
      OptionalValue<?> other = (OptionalValue<?>) object;
      return value.equals(other.value);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return 0x598df91c + value.hashCode();
  }

  @Override
  public final String toString() {
    return "Optional.of(" + value + ")";
  }
}
