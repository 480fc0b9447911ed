/*
 * Groups a StreamHandle, a Transport and a ConnectionSession as three final fields, set once by
 * the constructor without any checks.
 */
package unnamed;

public final class BundleHolder {

    public final StreamHandle first;
    public final Transport second;
    public final ConnectionSession third;

    public BundleHolder(StreamHandle first, Transport second, ConnectionSession third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
