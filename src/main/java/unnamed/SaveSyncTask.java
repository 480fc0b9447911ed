package unnamed;

import android.util.SparseArray;

import java.util.List;

/**
 * Stores word progress entries in the app's progress cache: the list is indexed off the main
 * thread and merged into the cache on it. The callback hears the outcome. With upload set, the
 * progress is then saved to the games snapshot for the snapshot listener that is waiting.
 */
public class SaveSyncTask extends AsyncTask2<List<WordProgress>, Integer, Boolean> {

    public final WordProgress.ResultCallback callback;
    public final boolean upload;
    public SparseArray<WordProgress> entries;

    public SaveSyncTask(WordProgress.ResultCallback callback, boolean upload) {
        this.callback = callback;
        this.upload = upload;
    }

    @Override
    public Boolean doInBackground(List<WordProgress>[] lists) {
        List<WordProgress> list = lists[0];
        // A null list stores nothing.
        entries = new SparseArray<>(list == null ? 0 : list.size());
        if (list != null) {
            for (WordProgress entry : list) {
                if (entry != null) entries.put(entry.itemId, entry);
            }
        }
        publishProgress(100);
        return true;
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        callback.onProgress(values[0]);
    }

    @Override
    public void onPostExecute(Boolean success) {
        AppComponents.getInstance().categoryLoader.setSparseData(entries);
        callback.onResult(success);
        if (upload) {
            GamesSignInManager manager = AppComponents.getInstance().signInManager;
            if (manager.snapshotListenerRef != null && manager.snapshotListenerRef.get() != null)
                manager.saveSnapshot(manager.snapshotListenerRef.get());
        }
    }

    @Override
    public void onError(Exception e) {
        callback.onError(e);
    }
}
