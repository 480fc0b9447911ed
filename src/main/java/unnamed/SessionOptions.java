/*
 * Immutable holder for the enabled flag passed to the constructor.
 */
package unnamed;

public final class SessionOptions {
    public final boolean enabled;

    public SessionOptions(boolean enabled, int a, int b, int c) {
        super();
        this.enabled = enabled;
    }

}
