/*
 * Joins BaseSource and Cloneable into one interface for implementers.
 */
package unnamed;

public interface CloneableSpec extends BaseSource, Cloneable {}
