package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the game records PhaseTwoLSActivity starts from and hands them to DataLoader2, which
 * loads them into LetterStatistics. The device keeps no records of its own: the list starts empty
 * and the games snapshot merges the saved ones later. A database that cannot be opened is
 * reported through onSyncFailed.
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
        return new ArrayList<>();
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
