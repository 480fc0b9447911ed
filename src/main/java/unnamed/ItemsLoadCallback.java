package unnamed;

/**
 * The target of LoadItemsTask: DataLoader2, which receives the languages through setItems.
 */
public interface ItemsLoadCallback {
}
