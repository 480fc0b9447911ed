package unnamed;

/**
 * Schedules the background loads of a loader. schedule starts the category lists of a
 * CategoryLoader: the top categories (parent 0) with their words up to maxLevel, which arrive in
 * its onLoaded.
 */
public class TaskScheduler {

    public interface TaskListener {
        void onProgressTick(int index);
    }

    /** Its onProgress is also WordProgress.ResultCallback's, which WordLoader implements. */
    public interface ProgressListener {
        void onProgress(int index);
    }

    public static void schedule(CategoryLoader loader, int maxLevel) {
        new LoadWordsTask(loader, maxLevel, 0).execute(new Integer[]{0});
    }
}
