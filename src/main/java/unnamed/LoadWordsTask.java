/*
 * Background loader that, for each parent id passed in, reads the words under that parent up to
 * maxLevel, sorts each group with the task's comparator and appends the groups in argument order.
 * Progress is published after each parent, then as 50 and 100 around saving the combined list
 * through ResultStore. The list finally goes to the callback's onLoaded, and errors cancel the
 * task and go to its onError.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LoadWordsTask extends AsyncTask2 {

    /**
     * Receives progress, results and errors; only onError checks it for null.
     */
    public final SnapshotEntry.LoadCallback callback;
    public final int groupId;
    /**
     * Highest difficulty included; a row needs 0 <= LevelDifficulty <= maxLevel.
     */
    public final int maxLevel;
    public final Comparator<SnapshotEntry> comparator;

    public LoadWordsTask(
            final SnapshotEntry.LoadCallback callback,
            final int level,
            final int groupId
    ){
        super();
        this.callback = callback;
        this.groupId = groupId;
        this.maxLevel = level;
        // Built once per task and reused for every group's sort.
        this.comparator = new WordComparator(this);
    }

    @Override
    public void onError(Exception obj) {
        cancel(true);
        if (this.callback != null) {
            this.callback.onError(obj);
        } else {
            obj.printStackTrace();
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Each element is a parent media id, giving one query and one progress step per element.
        Integer[] nums = (Integer[]) params;
        System.currentTimeMillis();

        List<SnapshotEntry> allWords = new ArrayList<>();

        // getInstance(null) works only after the database was initialized with a context;
        // otherwise it throws IllegalStateException.
        MediaDatabase db = MediaDatabase.getInstance(null);
        int openAttempts = 0;
        // One open2 covers the whole loop and is matched by the release after the loop, or by the
        // one in the catch when reading fails.
        db.open2();

        while (openAttempts < nums.length) {
            int nextArg = nums[openAttempts];
            int level = this.maxLevel;
            int dim = this.groupId;

            List<SnapshotEntry> words = null;

            String activeLanguageId = "";
            String activeLanguageCode = db.languageCode;
            LanguageInfo language;
            // Both language ids are looked up again on every pass: first for the database's
            // languageCode, then for the native language in preferences. A code with no matching
            // entry leaves an empty string in the query.
            language = AppUtils.findLanguage(AppComponents.getInstance().languageData.languages, activeLanguageCode);
            if (language != null) {
                activeLanguageId = Integer.toString(language.id);
            } else {
                activeLanguageId = "";
            }

            String languageId = "";
            UserPreferences settings = AppComponents.getInstance().preferences;
            String code = settings.getNativeLanguage();

            language = AppUtils.findLanguage(AppComponents.getInstance().languageData.languages, code);
            if (language != null) {
                languageId = Integer.toString(language.id);
            } else {
                languageId = "";
            }

            // Same join as MediaDatabase.getWordsForLevel, but with a difficulty range instead of
            // an IN list. The four placeholders take the two language ids, the parent id and
            // maxLevel, in that order.
            String query = "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID    JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.ParentID = ? AND Media.LevelDifficulty <= ? AND Media.LevelDifficulty >= 0";

            String[] args = new String[4];

            String parentIdArg = Integer.toString(nextArg);
            String levelArg = Integer.toString(level);

            args[0] = activeLanguageId;
            args[1] = languageId;
            args[2] = parentIdArg;
            args[3] = levelArg;

            // The values are plain numeric strings, so the textual substitution in query needs no
            // quoting here.
            Cursor cursor = db.query(query, args);

            // A null or empty cursor gives an empty group, so that parent adds no words but still
            // advances progress.
            if (cursor == null || cursor.getCount() == 0) {
                words = new ArrayList<SnapshotEntry>();
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                words = new ArrayList<SnapshotEntry>(cursor.getCount());

                try {
                    cursor.moveToFirst();
                    do {
                        SnapshotEntry word = db.readWord(cursor, false);
                        words.add(word);
                    } while (cursor.moveToNext());

                } catch (RuntimeException e) {
                    // A failing row releases the database before rethrowing, and finally still
                    // closes the cursor; the exception leaves doInBackground.
                    db.release();
                    throw e;
                } finally {
                    cursor.close();
                }
            }

            Collections.sort(words, this.comparator);
            allWords.addAll(words);

            // Share of parents done, computed in float and truncated to int: with 4 parents the
            // steps are 25, 50, 75 and 100.
            int progress = (int) ((((float) 100) / ((float) nums.length)) * ((float) (openAttempts + 1)));
            publishProgress(new Integer[]{Integer.valueOf(progress)});
            openAttempts++;

        }
        db.release();

        // After the loop the value drops back to 50 while the list is saved, then becomes 100 once
        // saving ends.
        publishProgress(new Integer[]{Integer.valueOf(50)});

        ResultStore store = ResultStore.open(null);
        // begin, save and end run in that order around the whole combined list.
        store.begin();
        store.save(allWords);
        store.end();

        publishProgress(new Integer[]{Integer.valueOf(100)});
        return allWords;
    }

    @Override
    public void onProgressUpdate(Object[] params) {
        Integer[] nums = (Integer[]) params;
        // Progress arrives as a one-element Integer array, and only index 0 is forwarded.
        SnapshotEntry.LoadCallback weakTargetVisitor = this.callback;
        int progress = nums[0];
        weakTargetVisitor.onCode(progress);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPostExecute(Object result) {
        // The cast matches the List returned by doInBackground; the second onLoaded argument is
        // null.
        List<SnapshotEntry> words = (List<SnapshotEntry>) result;
        SnapshotEntry.LoadCallback cb = this.callback;
        cb.onLoaded(words, null);
    }
}
