package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Schedules the background loads of a loader. schedule loads the favorites stored on the device
 * (ItemListStore.PREFS) for a CategoryLoader: one entry per word id with its flag (checked), which
 * arrive in its onLoaded.
 */
public class TaskScheduler {

    public interface TaskListener {
        void onProgressTick(int index);
    }

    /** Its onProgress is also WordProgress.ResultCallback's, which WordLoader implements. */
    public interface ProgressListener {
        void onProgress(int index);
    }

    public static void schedule(final CategoryLoader loader, int maxLevel) {
        new AsyncTask2<Void, Integer, List<SnapshotEntry>>() {
            @Override
            public List<SnapshotEntry> doInBackground(Void[] params) {
                List<SnapshotEntry> stored = new ArrayList<>();
                for (Map.Entry<String, ?> flag : AppComponents.getInstance().application
                        .getSharedPreferences(ItemListStore.PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
                    SnapshotEntry entry = new SnapshotEntry(Integer.parseInt(flag.getKey()), 0, null, null, 0, false, false);
                    entry.checked = (Boolean) flag.getValue();
                    stored.add(entry);
                }
                return stored;
            }

            @Override
            public void onPostExecute(List<SnapshotEntry> stored) {
                loader.onLoaded(stored, null);
            }

            @Override
            public void onError(Exception e) {
                loader.onError(e);
            }
        }.execute();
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
