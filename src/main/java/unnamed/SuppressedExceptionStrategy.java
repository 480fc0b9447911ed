/*
 * Records suppressed exceptions by keeping, for each throwable, a list of the throwables it
 * suppressed, in a cache keyed by weak throwable keys. Self suppression and a null suppressed
 * exception are rejected first; then keys whose throwables were collected are purged through the
 * reference queue before the lookup.
 */
package unnamed;

import java.lang.ref.Reference;
import java.util.List;
import java.util.Vector;

public final class SuppressedExceptionStrategy extends SuppressedErrorHandler {

    public final WeakThrowableCache suppressedCache = new WeakThrowableCache();

    @Override
    public final void onSuppressed(Throwable t1, Throwable t2) {
        if (t2 == t1) {
            throw new IllegalArgumentException("Self suppression is not allowed.", t2);
        } else if (t2 == null) {
            throw new NullPointerException("The suppressed exception cannot be null.");
        } else {
            WeakThrowableCache cache = suppressedCache;
            // Drops the entries whose exceptions have been collected.
            for (Reference reference = cache.queue.poll(); reference != null; reference = cache.queue.poll()) {
                cache.map.remove(reference);
            }
            WeakThrowableKey key = new WeakThrowableKey(t1, null);
            List<Throwable> list = cache.map.get(key);
            if (list == null) {
                list = new Vector<>(2);
                // When putIfAbsent returns an existing list, that list is used instead of the new
                // one; only this stored key is given cache.queue, while the lookup key above is
                // not.
                List<Throwable> existing = cache.map.putIfAbsent(new WeakThrowableKey(t1, cache.queue), list);
                if (existing != null) {
                    list = existing;
                }
            }
            list.add(t2);
        }
    }
}
