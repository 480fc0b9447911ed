/*
 * Callable that runs the presenter's engine task and returns null, so that work can run wherever a
 * Callable is accepted.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
    public final Presenter presenter;

    public TaskCallable(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object call() {
        this.presenter.engine.runTask();
        return null;
    }
}
