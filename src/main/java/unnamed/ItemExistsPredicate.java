/*
 * Accepts an item id only when ItemCodes.REGISTRY returns a non-null entry for it.
 */
package unnamed;

public final class ItemExistsPredicate implements PredicateInt {
    public static final PredicateInt INSTANCE = new ItemExistsPredicate();

    public final boolean test(int itemId) {
        return ItemCodes.REGISTRY.lookup(itemId) != null;
    }
}
