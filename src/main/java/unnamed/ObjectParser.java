/*
 * Memberless class that only implements StateHolder for a StateBase subtype.
 */
package unnamed;

public final class ObjectParser<T extends StateBase> implements StateHolder<T> {
}
