package unnamed;

/**
 * Handler that accepts no events: every call to handle throws.
 */
@ClassMarker
public final class StubEventHandler extends EventHandlerBase {

  @Override
  public final void handle(EventData event) {
    // Always fails with a NullPointerException.
    throw null;
  }

}
