package unnamed;

/**
 * Checks whether an index has a mapped value.
 */
public final class ValidIndexPredicate implements PredicateInt {
  public static final PredicateInt INSTANCE = new ValidIndexPredicate();

  @Override
  public final boolean test(int index) {
    // True only when the index has a value in IndexedType.valueMap.
    return IndexedType.valueMap.findByIndex(index) != null;
  }
}
