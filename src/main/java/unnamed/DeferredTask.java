/*
 * Runnable scheduled through a TaskExecutor that calls the owner's runDeferred when it runs.
 */
package unnamed;

public final class DeferredTask extends DelayedRunnable {
    public final TaskRunner owner;
    public DeferredTask(TaskRunner owner, TaskExecutor executor) {
        super(executor);
        this.owner = owner;
    }
    @Override
    public final void run() {
        this.owner.runDeferred();
    }
}
