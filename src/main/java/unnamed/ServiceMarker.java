package unnamed;

/**
 * Declares no methods. ComponentHolder supplies an instance of it.
 */
public interface ServiceMarker
{
    // no methods are required
}
