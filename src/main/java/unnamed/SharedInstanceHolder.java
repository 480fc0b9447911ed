/*
 * Holds one shared ExecutorProvider, created with null when the class initializes.
 */
package unnamed;

public final class SharedInstanceHolder {

    public static volatile ExecutorProvider instance;

    static {
        instance = new ExecutorProvider(null);
    }
}
