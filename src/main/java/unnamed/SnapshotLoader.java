/*
 * Creates a BaseApiLoader whose callbacks share its given task executor.
 */
package unnamed;

public final class SnapshotLoader extends BaseApiLoader<LoaderResult> {

    public SnapshotLoader(TaskExecutor exec) {
        super(exec, new LoaderCallbacks(exec));
    }
}
