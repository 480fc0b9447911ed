package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads words from the database in the background, at the levels the user selected, and hands
 * them to the callback: either the words of one sub-category (QUERY_WORDS_WITH_PARENT) or the
 * words of every sub-category of one category (QUERY_WORDS_IN_CATEGORY).
 */
public class WordQuery extends AsyncTask2<Integer, Integer, List<SnapshotEntry>> {

    public enum QueryType {
        QUERY_WORDS_WITH_PARENT,
        QUERY_WORDS_IN_CATEGORY
    }

    public final SnapshotEntry.LoadCallback callback;
    public final QueryType type;

    public WordQuery(SnapshotEntry.LoadCallback callback, QueryType type) {
        this.callback = callback;
        this.type = type;
    }

    /** params[0] is the node id; the values the callers pass after it select nothing more. */
    @Override
    public List<SnapshotEntry> doInBackground(Integer[] params) {
        int id = params[0];
        String levels = AppUtils.getEnabledFeatureCodes();
        MediaDatabase db = MediaDatabase.getInstance((Context) null);
        db.open2();
        List<SnapshotEntry> words = new ArrayList<>();
        try {
            if (type == QueryType.QUERY_WORDS_WITH_PARENT) {
                words.addAll(db.getWordsForLevel(id, true, levels));
            } else {
                List<SnapshotEntry> subCategories = db.getWordsForLevel(id, false, NodeQueryTask.ALL_LEVELS);
                for (int i = 0; i < subCategories.size(); i++) {
                    words.addAll(db.getWordsForLevel(subCategories.get(i).key, true, levels));
                    publishProgress(100 * (i + 1) / subCategories.size());
                }
            }
        } finally {
            db.release();
        }
        publishProgress(100);
        return words;
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        callback.onCode(values[0]);
    }

    @Override
    public void onPostExecute(List<SnapshotEntry> words) {
        callback.onLoaded(words, null);
    }

    @Override
    public void onError(Exception e) {
        callback.onError(e);
    }
}
