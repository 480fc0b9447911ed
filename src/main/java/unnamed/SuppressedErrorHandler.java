/*
 * Callback receiving a primary throwable together with one it suppressed.
 */
package unnamed;

public abstract class SuppressedErrorHandler {
    public abstract void onSuppressed(Throwable e, Throwable suppressedException);
}
