/*
 * Callable that has a Fetcher load the FetchSource's offset and limit range, returning null
 * instead when the source is already closed.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class FetchCallable implements Callable<FetchResult> {

    public final FetchSource source;
    public final Fetcher fetcher;

    public FetchCallable(FetchSource source, Fetcher fetcher) {
        this.source = source;
        this.fetcher = fetcher;
    }

    public FetchResult fetch() {
        // Only the closed check holds the source's lock; the load runs after the lock is released.
        synchronized (this.source.lock) {
            if (this.source.closed) {
                return null;
            }
        }
        return this.fetcher.load(this.source.offset, this.source.limit);
    }

    @Override
    public FetchResult call() {
        return fetch();
    }
}
