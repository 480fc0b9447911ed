/*
 * Builds executors wrapped by Executors.unconfigurable..., so callers cannot resize or reconfigure
 * the underlying pools.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorProvider {

    public ExecutorProvider(ExecutorProviderFactory provider) {

    }

    public final ExecutorService createSingleThreadExecutor(ThreadFactory threadFactory, int threadIdleTimeSeconds) {
        // One worker with an unbounded queue: tasks run one at a time in submission order and none
        // are rejected for capacity.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1, // Core thread pool size
                1, // Maximum thread pool size
                60, // Thread keep-alive time
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                threadFactory);
        // Lets the single thread exit after 60 idle seconds, so an unused executor holds no
        // thread; a new one starts on the next task.
        executor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(executor);
    }

    public final ScheduledExecutorService createScheduledExecutor(int poolSize, ThreadFactory threadFactory, int priority) {
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, threadFactory);
        return Executors.unconfigurableScheduledExecutorService(scheduler);
    }
}
