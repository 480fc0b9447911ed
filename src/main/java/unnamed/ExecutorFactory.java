/*
 * Builds single-thread executors: tasks queue without limit and run one at a time in submission
 * order. The core thread may time out after 60 idle seconds, and the returned wrapper hides the
 * pool's setters from callers.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorFactory {
    public ExecutorFactory(ExecutorConfig config) {}

    public final ExecutorService newBoundedExecutor(int executorType) {
        ThreadFactory factory = Executors.defaultThreadFactory();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), factory);
        executor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(executor);
    }
}
