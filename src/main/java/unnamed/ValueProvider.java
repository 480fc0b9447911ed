/*
 * Lookup contract that returns an untyped value for a string key.
 */
package unnamed;

public interface ValueProvider {
    Object getValue(String key);
}
