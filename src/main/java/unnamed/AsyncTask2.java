/*
 * All tasks share one cached thread pool for the background work, and results, errors and progress
 * all reach the main thread through one Handler made on first use. The state field goes from
 * PENDING to RUNNING in execute, and to FINISHED on the main thread just before the result or
 * error callback. The cancelled flag is read there too, so a cancel made after the result was
 * posted but before it runs still keeps onPostExecute from being called, while onError is called
 * whether or not the task was cancelled.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A small AsyncTask: execute runs doInBackground on a background thread, then onPostExecute on
 * the main thread; publishProgress hands values to onProgressUpdate on the main thread. An
 * exception thrown by doInBackground goes to onError on the main thread instead of
 * onPostExecute. After cancel, onPostExecute is not called.
 */
public abstract class AsyncTask2<Params, Progress, Result> {

    public enum JobState {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * A cached pool reuses an idle thread or starts a new one, so tasks run side by side rather
     * than one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    public volatile JobState state = JobState.PENDING;
    private volatile boolean cancelled = false;
    private Future<?> future;

    public abstract Result doInBackground(Params[] params);

    public void onProgressUpdate(Progress[] values) {
    }

    public void onPostExecute(Result result) {
    }

    public void onError(Exception e) {
    }

    public JobState getState() {
        return state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        // Returns false when execute was never called or the work has already completed. The flag
        // is set either way, and it is the flag that stops the main-thread callbacks.
        return future != null && future.cancel(mayInterrupt);
    }

    /** A task runs once; a second execute throws, as with AsyncTask. */
    @SafeVarargs
    public final AsyncTask2<Params, Progress, Result> execute(final Params... params) {
        if (state != JobState.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + state);
        }
        state = JobState.RUNNING;
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final Result result = doInBackground(params);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            state = JobState.FINISHED;
                            if (!cancelled) {
                                onPostExecute(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            state = JobState.FINISHED;
                            onError(e);
                        }
                    });
                }
            }
        });
        return this;
    }

    @SafeVarargs
    public final void publishProgress(final Progress... values) {
        // Checked here to skip posting, and again on the main thread, since cancel may come
        // between the post and its delivery.
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    /**
     * Synchronized because pool threads call this at the same time, and without it two of them
     * could each make a Handler.
     */
    private static synchronized void post(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
