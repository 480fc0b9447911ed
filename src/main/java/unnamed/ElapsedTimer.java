/*
 * Measures how far clock.b() has moved since start recorded it.
 */
package unnamed;

public final class ElapsedTimer {

    public final mM clock;

    public long startTime;

    public ElapsedTimer(mM clock) {
        AppUtils.requireNonNull(clock);
        this.clock = clock;
    }

    public ElapsedTimer(mM clock, long startTime) {
        AppUtils.requireNonNull(clock);
        this.clock = clock;

        this.startTime = startTime;
    }

    public final void start() {
        startTime = ((oM) clock).b();
    }

    public final boolean hasElapsed(long elapsedTime) {
        // A start of 0 always counts as elapsed; with start 1000 and b() at 1500, 500 is not
        // elapsed because the check is strict.
        return startTime == 0L || ((oM) clock).b() - startTime > elapsedTime;
    }
}
