/*
 * Groups two Index tables, each constructed with 256, and a 32-slot Item array.
 */
package unnamed;

public class ObjectPool {
    public Index<PendingItem> pendingItems = new Index<PendingItem>(256);
    public Index<Item> itemsById = new Index<Item>(256);

    public Item[] cache = new Item[32];
}
