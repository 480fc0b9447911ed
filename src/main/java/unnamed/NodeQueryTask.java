package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the category tree from the database in the background and hands the nodes to the
 * callback: the categories under the root, the sub-categories under each of them, and the games,
 * which the database lists under parent -2 (the hidden entries). Nodes are read at every
 * difficulty; the words below them are filtered by level when a lesson loads them.
 */
public class NodeQueryTask extends AsyncTask2<Integer, Integer, List<SnapshotEntry>> {

    public enum QueryType {
        QUERY_NODES_FROM_ROOT
    }

    public static final String ALL_LEVELS = "1,2,3";

    public final SnapshotEntry.LoadCallback callback;
    public final QueryType type;

    public NodeQueryTask(SnapshotEntry.LoadCallback callback, QueryType type) {
        this.callback = callback;
        this.type = type;
    }

    /** params[0] is the root id; the callers pass 0 and -1 after it, which select nothing more. */
    @Override
    public List<SnapshotEntry> doInBackground(Integer[] params) {
        int rootId = params[0];
        MediaDatabase db = MediaDatabase.getInstance((Context) null);
        db.open2();
        List<SnapshotEntry> nodes = new ArrayList<>();
        try {
            List<SnapshotEntry> categories = db.getWordsForLevel(rootId, false, ALL_LEVELS);
            nodes.addAll(categories);
            publishProgress(30);
            for (SnapshotEntry category : categories) {
                nodes.addAll(db.getWordsForLevel(category.key, false, ALL_LEVELS));
            }
            publishProgress(80);
            List<SnapshotEntry> games = db.getWordsForLevel(-2, false, ALL_LEVELS);
            if (games != null) {
                nodes.addAll(games);
            }
        } finally {
            db.release();
        }
        publishProgress(100);
        return nodes;
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        callback.onCode(values[0]);
    }

    @Override
    public void onPostExecute(List<SnapshotEntry> nodes) {
        callback.onLoaded(nodes, null);
    }

    @Override
    public void onError(Exception e) {
        callback.onError(e);
    }
}
