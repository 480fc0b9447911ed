/*
 * Pairs a concurrent map from weak throwable keys to throwable lists with a reference queue.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class WeakThrowableCache
{
    public final ConcurrentHashMap<WeakThrowableKey, List<Throwable>> cache;
    public final ReferenceQueue<Throwable> referenceQueue;
    
    public WeakThrowableCache() {
        // The third argument sizes the map for about 10 threads updating it at once.
        this.cache = new ConcurrentHashMap<WeakThrowableKey, List<Throwable>>(16, 0.75f, 10);
        this.referenceQueue = new ReferenceQueue<Throwable>();
    }
}
