package unnamed;

/**
 * A Runnable that marks a key as complete on its owner and then delegates to the provided callback.
 */
public final class KeyedRunnable implements Runnable {
  public final Presenter owner;
  public final String key;
  public final Runnable callback;

  /**
   * Creates new {@link KeyedRunnable}
   * @param owner The owner of this runnable.
   * @param key The key to mark as complete.
   * @param callback The callback to execute, may be null.
   */
  public KeyedRunnable(Presenter owner, String key, Runnable callback) {
    this.owner = owner;
    this.key = key;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The key is marked complete before the callback runs, so it stays complete even if the
    // callback throws.
    owner.tracker.complete(key);

    if (callback != null) {
      callback.run();
    }
  }
}
