/*
 * Generic final class with key and value type parameters and no members.
 */
package unnamed;

public final class PairKeyedMap<K, V> {
}
