/*
 * Task handed to DelayedRunnable with a TaskExecutor; running it only calls process on the given
 * TaskRunner.
 */
package unnamed;

public final class RunnableTask extends DelayedRunnable {

    public final TaskRunner taskRunner;

    public RunnableTask(TaskRunner taskRunner, TaskExecutor taskExecutor) {
        super(taskExecutor);
        this.taskRunner = taskRunner;
    }

    @Override
    public final void run() {
        this.taskRunner.process();
    }
}
