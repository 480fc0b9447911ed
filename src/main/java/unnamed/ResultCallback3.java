package unnamed;

/**
 * Result callback.
 */
public interface ResultCallback3 {

  /**
   * Called when a new {@link CallbackResult} is received.
   *
   * @param result the received result
   */
  public void onResult(CallbackResult result);
}
