package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Stores the changed (dirty) word progress records on the device, in the shared preferences
 * PREFS, one JSON array (WordProgress.toJson) under "groupId_itemId" each, and clears their dirty
 * flag. The result is true when a record was written and a drive update was asked for.
 */
public class WordStatsTask extends AsyncTask2<List<WordProgress>, Integer, Boolean> {

    public static final String PREFS = "word_progress";

    public final WordProgress.ResultCallback listener;
    public final boolean updateDrive;
    public final Context context;

    public WordStatsTask(WordLoader loader, boolean updateDrive) {
        this.listener = loader;
        this.updateDrive = updateDrive;
        this.context = loader.getContext();
    }

    /** A null list writes nothing. */
    @Override
    public Boolean doInBackground(List<WordProgress>[] lists) {
        List<WordProgress> records = lists[0];
        if (records == null) return false;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        int written = 0;
        for (int i = 0; i < records.size(); i++) {
            WordProgress record = records.get(i);
            if (record.dirty) {
                editor.putString(record.groupId + "_" + record.itemId, record.toJson().toString());
                record.dirty = false;
                written++;
            }
            publishProgress(100 * (i + 1) / records.size());
        }
        editor.commit();
        return updateDrive && written > 0;
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        listener.onProgress(values[0]);
    }

    @Override
    public void onPostExecute(Boolean result) {
        listener.onResult(result);
    }

    @Override
    public void onError(Exception e) {
        listener.onError(e);
    }
}
