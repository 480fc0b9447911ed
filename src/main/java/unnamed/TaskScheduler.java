package unnamed;

import java.util.List;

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

    /**
     * Loads the words under each of the parents up to maxLevel (SearchActivity), grouped by
     * parent in the parents' order; they arrive in the callback's onLoaded.
     */
    public static void load(SnapshotEntry.LoadCallback callback, List<SnapshotEntry> parents, int maxLevel, int groupId) {
        Integer[] ids = new Integer[parents.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = parents.get(i).key;
        }
        new LoadWordsTask(callback, maxLevel, groupId).execute(ids);
    }
}
