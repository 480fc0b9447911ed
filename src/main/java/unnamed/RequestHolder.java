/*
 * Mutable record tied to a required non-null RequestSource, with a count, timestamp and payload
 * left at their defaults until set.
 */
package unnamed;

public final class RequestHolder {
    public final RequestSource source;
    public int count;
    public long timestamp;
    public Object payload;

    public RequestHolder(RequestSource source) {
        if (source == null) throw new NullPointerException();
        this.source = source;
    }
}
