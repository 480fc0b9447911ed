package unnamed;

/**
 * The target of FetchTask: DataLoader2, which receives the fetched statistics through
 * onListsLoaded, or the failure through onSyncFailed.
 */
public interface StatsLoadCallback {
}
