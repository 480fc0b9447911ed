package unnamed;

import android.content.Context;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the word progress records WordStatsTask stored in its preferences, keyed by item id: those
 * of the group given as the only parameter, or for 0 the word records of all groups (a game
 * record's item id is its game type, the same in every group; FetchTask loads those).
 */
public class ProgressLoadTask extends AsyncTask2<Integer, Integer, SparseArray<WordProgress>> {

    public final WordProgress.LoadCallback callback;

    public ProgressLoadTask(WordProgress.LoadCallback callback) {
        this.callback = callback;
    }

    /** Every record stored in WordStatsTask.PREFS, in the form WordProgress.toJson writes. */
    public static List<WordProgress> readStored() {
        Context context = AppComponents.getInstance().application;
        List<WordProgress> records = new ArrayList<>();
        try {
            for (Object json : context.getSharedPreferences(WordStatsTask.PREFS, Context.MODE_PRIVATE).getAll().values()) {
                records.add(new WordProgress(new JSONArray((String) json)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return records;
    }

    @Override
    public SparseArray<WordProgress> doInBackground(Integer[] params) {
        int groupId = params[0];
        publishProgress(10);
        SparseArray<WordProgress> output = new SparseArray<>();
        for (WordProgress record : readStored()) {
            if (groupId == 0 ? !AppUtils.isValidGameTypeIndex(record.itemId) : record.groupId == groupId) {
                output.put(record.itemId, record);
            }
        }
        publishProgress(100);
        return output;
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        callback.onProgress3(values[0]);
    }

    @Override
    public void onPostExecute(SparseArray<WordProgress> result) {
        callback.onLoaded(result);
    }

    @Override
    public void onError(Exception e) {
        callback.onError(e);
    }
}
