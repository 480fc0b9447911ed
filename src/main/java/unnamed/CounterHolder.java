/*
 * InputBuffer built with argument 1 that also carries one mutable long.
 */
package unnamed;

public final class CounterHolder extends InputBuffer {

    public long value;

    public CounterHolder() {
        super(1);
    }

}
