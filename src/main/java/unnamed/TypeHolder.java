/*
 * Holds a public, mutable Class reference for T, which starts out null.
 */
package unnamed;

public final class TypeHolder<M extends ProtoMessage<M>, T> {
  public Class<T> type;
}
