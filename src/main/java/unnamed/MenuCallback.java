package unnamed;

/**
 * Marks the screen that hosts the drawer menu (MainActivity). It declares nothing.
 */
public interface MenuCallback {
}
