/*
 * BaseTask that reports IMMEDIATE priority and, when called, runs its wrapped Work and returns
 * null.
 */
package unnamed;

public class ImmediateTask extends BaseTask {

    public final Work delegate;

    public ImmediateTask(Work work) {
        this.delegate = work;
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    @Override
    public Void call() {
        this.delegate.run();
        return null;
    }
}
