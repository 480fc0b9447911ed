/*
 * Admits or refuses calls under a shared lock, and logs a warning through ServiceLog on each
 * refusal. Callers use the boolean from tryAcquire to decide whether to proceed.
 */
package unnamed;

// Token bucket: one token is refilled per refill interval, up to the capacity.
public final class RateLimiter {
    public final Object lock = new Object();
    public final String name;
    public final Clock clock;
    public final long refillIntervalMillis = 2000L;
    public final int capacity;
    public double tokens;
    public long lastRefillMillis;

    public RateLimiter(String name, Clock clock) {
        this.capacity = 60;
        this.tokens = this.capacity;
        this.name = name;
        this.clock = clock;
    }

    public final boolean tryAcquire() {
        synchronized(this.lock) {
            Clock clock = this.clock;
            // Casts the clock to DefaultClock, so any other Clock type makes tryAcquire throw
            // ClassCastException.
            long currentTimeMillis = ((DefaultClock) clock).currentTimeMillis();
            if (this.tokens < ((double) this.capacity)) {
                double d = (double) (currentTimeMillis - this.lastRefillMillis);
                double tokens = (double) this.refillIntervalMillis;
                // Refill is fractional: with 10 tokens and 5000 ms since the last call, 5000/2000
                // adds 2.5, giving 12.5, capped at 60.
                double d2 = d / tokens;
                if (d2 > 0.0) {
                    this.tokens = Math.min((double) this.capacity, this.tokens + d2);
                }
            }
            // Updated on every call, even at full capacity, so time spent full is never credited
            // later.
            this.lastRefillMillis = currentTimeMillis;
            if (this.tokens >= 1.0) {
                this.tokens -= 1.0;
                return true;
            } else {
                String str = this.name;
                ServiceLog.warn(new StringBuilder(String.valueOf(str).length() + 34).append("Excessive ").append(str).append(" detected; call ignored.").toString());
                return false;
            }
        }
    }
}
