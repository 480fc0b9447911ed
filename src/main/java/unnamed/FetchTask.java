package unnamed;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the game records PhaseTwoLSActivity starts from and hands them to DataLoader2, which
 * loads them into LetterStatistics: one GameStats per group, built from the game records
 * WordStatsTask stored (item id = game type, packed level counts), as LetterStatistics.addRecord
 * builds them. A database that cannot be opened is reported through onSyncFailed.
 */
public class FetchTask extends AsyncTask2<Void, Integer, List<GameStats>> {

    public final StatsLoadCallback callback;

    public FetchTask(StatsLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public List<GameStats> doInBackground(Void[] params) {
        MediaDatabase db = MediaDatabase.getInstance((Context) null);
        try {
            if (!db.open2()) {
                throw new IllegalStateException("database not readable");
            }
        } finally {
            db.release();
        }
        SparseArray<GameStats> games = new SparseArray<>();
        for (WordProgress record : ProgressLoadTask.readStored()) {
            if (!AppUtils.isValidGameTypeIndex(record.itemId)) continue;
            if (games.get(record.groupId) == null) games.put(record.groupId, new GameStats(record.groupId));
            games.get(record.groupId).addSample(record.itemId, record.statusBits);
        }
        List<GameStats> stats = new ArrayList<>(games.size());
        for (int i = 0; i < games.size(); i++) stats.add(games.valueAt(i));
        return stats;
    }

    @Override
    public void onPostExecute(List<GameStats> stats) {
        ((DataLoader2) callback).onListsLoaded(stats);
    }

    @Override
    public void onError(Exception e) {
        ((DataLoader2) callback).onSyncFailed(e);
    }
}
