package unnamed;

/**
 * Passes an index to the holder's callback, if one is set.
 */
public final class IndexedAction implements CallbackAction {
  public final int index;

  /**
   * Creates a new {@link IndexedAction}
   * @param index the index to pass to the callback.
   */
  public IndexedAction(ActionDispatcher data, int index) {
    // The dispatcher argument is not kept; only the index is stored.
    this.index = index;
  }

  @Override
  public final void apply(CallbackHolder renderer) {
    IndexCallback callback = renderer.callback;
    // With no callback set, the index is dropped.
    if (callback != null) {
      callback.onIndex(index);
    }
  }
}
