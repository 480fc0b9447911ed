package unnamed;

import android.os.Handler;

/**
 * Posts a task on the main thread after a delay and remembers when it was scheduled.
 */
public abstract class DelayedRunnable {
    /**
     * Shared by all instances and created lazily on the main looper; volatile lets the unlocked
     * first check see a fully built handler.
     */
    public static volatile Handler mainHandler;

    public final TaskExecutor dataListeners;
    public final Runnable runnable;

    public abstract void run();

    public DelayedRunnable(TaskExecutor dataListeners) {
        AppUtils.requireNonNull(dataListeners);
        this.dataListeners = dataListeners;
        runnable = new DelayedTask(this);
    }

    /**
     * Zero means not scheduled, so a clock reading of 0 would look unscheduled.
     */
    public volatile long scheduledAt;

    public final void schedule(long durationMillis) {
        // Cancelling first keeps at most one pending post per instance.
        cancel();

        // a negative delay only cancels
        if (durationMillis >= 0) {

            // Remember when this task was scheduled to run
            scheduledAt = ((TimeSource) dataListeners.clock).now();

            // Post the task with a delay
            if (!getHandler().postDelayed(runnable, durationMillis)) {
                dataListeners.getMonitor().logWarning("Failed to schedule delayed post. time", Long.valueOf(durationMillis));
            }
        }
    }

    public final Handler getHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }
        synchronized (DelayedRunnable.class) {
            if (mainHandler == null) {
                mainHandler = new MainThreadHandler(dataListeners.context.getMainLooper());
            }
            return mainHandler;
        }
    }

    public final boolean isScheduled() {
        return scheduledAt != 0;
    }

    public final void cancel() {
        scheduledAt = 0;
        getHandler().removeCallbacks(runnable);
    }
}
