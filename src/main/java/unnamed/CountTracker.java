package unnamed;

/**
 * Optional companion of a page source, handed to AssetTileSource and the page-source factories.
 * The sources of DataLoader are built without one.
 */
public class CountTracker {
}
