/*
 * Empty interface that types implement only to carry the type.
 */
package unnamed;

public interface Marker {}
