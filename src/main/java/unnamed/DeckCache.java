/*
 * Keeps the live map of word progress keyed by item id, merges incoming progress into it, and runs
 * background tasks that work on shallow copies of it. mergeProfiles and mergeCountingNew write
 * into the shared map on the caller's thread, while startSelection and loadEntry hand a cloned
 * SparseArray to a task so later puts do not change the task's view. startSelection packs its
 * arguments into an Integer array that PickTask unpacks in the same order. Only the most recent
 * PickTask is remembered so that starting a new selection cancels the previous one.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Keeps word progress keyed by item id. A shallow copy of the SparseArray is handed to the background
 * tasks, so they read the entries as they were when the task started.
 */
public class DeckCache {

    /**
     * The map passed to the constructor is stored by reference, so the caller and this cache see
     * the same entries.
     */
    public SparseArray<WordProgress> cache;
    /**
     * Last started selection task, kept only so the next startSelection can cancel it; loadEntry
     * tasks are not tracked.
     */
    public PickTask currentTask;

    public DeckCache(SparseArray<WordProgress> content) {
        cache = content;
    }

    /**
     * Returns the entries that must be persisted: new ids, and existing ones whose mergeFrom
     * reported a change. A new entry is stored as the same object, not a copy. Null entries and
     * game records (ids below the game type count, see AppUtils.buildProgressList) are skipped.
     */
    public List<WordProgress> mergeProfiles(SparseArray<WordProgress> source) {
        List<WordProgress> toSave = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            WordProgress entry = source.valueAt(i);
            if (entry != null && !AppUtils.isValidGameTypeIndex(entry.itemId)) {
                WordProgress inCache = cache.get(entry.itemId);
                if (inCache != null) {
                    if (inCache.mergeFrom(entry))
                        toSave.add(inCache);
                } else {
                    cache.put(entry.itemId, entry);
                    toSave.add(entry);
                }
            }

        }

        return toSave;
    }

    /**
     * Merges every non-game entry into the cache, overwriting existing ones, and adds to the
     * session's learned-word counter the number of entries that became all-correct in this merge.
     */
    public void mergeCountingNew(SparseArray<WordProgress> source) {
        int newWords = 0;

        for (int i = 0; i < source.size(); i++) {
            WordProgress entry = source.valueAt(i);
            WordProgress inCache = cache.get(source.keyAt(i));
            if (entry != null && !AppUtils.isValidGameTypeIndex(entry.itemId)) {
                // Counted only when the incoming entry is all-correct and the cached one is absent
                // or not yet all-correct, so merging the same finished word twice counts it once.
                if (entry.isAllCorrect() && (inCache == null || !inCache.isAllCorrect())) {
                    ++newWords;
                }
                // Lookup and store use the SparseArray key, while the game-record filter above
                // uses entry.itemId.
                cache.put(source.keyAt(i), source.valueAt(i));
            }

        }
        // The counter is saved after the loop, once per merge, not once per word.
        Statistics.SessionCounters counter = AppComponents.getInstance().statistics.sessionCounters;
        counter.learnedWords += newWords;
        counter.save();
    }

    public void startSelection(List<WordProgress.WordStatus> wordStatuses, GameData.GameType type, SnapshotEntry.LoadCallback cb) {
        if (currentTask != null) {
            currentTask.cancel(true);
        }

        // Layout is type ordinal at index 0, then one status ordinal per element; for example a
        // type with ordinal 2 and statuses with ordinals 0 and 3 give {2, 0, 3}.
        Integer[] params = new Integer[wordStatuses.size() + 1];
        params[0] = type.ordinal();
        for (int i = 1; i < wordStatuses.size() + 1; i++) {
            params[i] = wordStatuses.get(i - 1).ordinal();
        }
        currentTask = new PickTask(cb, cache.clone());
        currentTask.execute(params);
    }


    /**
     * Starts a task that returns copies of the cached entries whose groupId equals id; the copy of
     * the map is taken now, on the calling thread.
     */
    public void loadEntry(WordProgress.LoadCallback callback, int id) {
        SnapshotTask task = new SnapshotTask(callback, cache.clone());
        task.execute(new Integer[]{id});
    }

    /**
     * Result has one key per selection entry with the cached progress for it, or null where the
     * cache has no entry; repeated keys collapse into one.
     */
    public SparseArray<WordProgress> indexById(List<SnapshotEntry> selection) {
        SparseArray<WordProgress> out = new SparseArray<WordProgress>(selection.size());
        for (SnapshotEntry entry : selection) {
            out.put(entry.key, cache.get(entry.key));
        }
        return out;
    }

    // Copies the cached entries of one group in the background
    private final static class SnapshotTask extends AsyncTask2 {
        public final WordProgress.LoadCallback callback;
        public final SparseArray<WordProgress> source;

        public SnapshotTask(WordProgress.LoadCallback callback, SparseArray<WordProgress> source) {
            this.callback = callback;
            this.source = source;
        }

        @Override
        public void onError(Exception e) {
            cancel(true);
            if(callback != null){
                callback.onError(e);
            } else {e.printStackTrace();}
        }

        @Override
        public void onProgressUpdate(Object[] objects) {
            Integer[] params = (Integer[]) objects;
            callback.onProgress3(params[0]);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            Integer[] params = (Integer[]) objects;
            int groupId = params[0];
            // Fixed progress points 10 and 100 are reported around the scan.
            publishProgress(new Integer[]{10});
            SparseArray<WordProgress> output = new SparseArray<>();
            for (int i = 0; i < source.size(); i++) {
                WordProgress entry = source.valueAt(i);
                if (entry != null && entry.groupId == groupId) {
                    // Each matching entry is copied with the WordProgress copy constructor, so the
                    // callback gets objects it can change without touching the cache.
                    output.put(entry.itemId, new WordProgress(entry));
                }
            }
            publishProgress(new Integer[]{100});
            return output;
        }

        @Override
        public void onPostExecute(Object object) {
            SparseArray<WordProgress> output = (SparseArray<WordProgress>) object;
            callback.onLoaded(output);
        }


    }

    static class PickTask extends AsyncTask2 {

        public final SnapshotEntry.LoadCallback callback;
        public final SparseArray<WordProgress> source;

        public PickTask(SnapshotEntry.LoadCallback callback, SparseArray<WordProgress> source) {
            this.callback = callback;
            this.source = source;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            Integer[] params = (Integer[]) objects;
            // Unpacks the array built by startSelection: index 0 is the game type ordinal, the
            // rest are allowed status ordinals.
            GameData.GameType type = GameData.GameType.values()[params[0]];
            Set<WordProgress.WordStatus> allowedStatuses = new HashSet<>();
            for (int i = 1; i < params.length; i++) {
                allowedStatuses.add(WordProgress.WordStatus.values()[params[i]]);
            }
            int maxWords = 0;
            publishProgress(new Integer[]{1});
            // Session size 1, 2 or 3 maps to a cap of 50, 75 or 100 words; any other setting
            // leaves the cap at 0, so a non-empty result is cut to an empty list.
            switch (AppComponents.getInstance().preferences.getSessionSize()) {
                case 1:
                    maxWords = 50;
                    break;
                case 2:
                    maxWords = 75;
                    break;
                case 3:
                    maxWords = 100;
                    break;
            }
            Set<Integer> selected = findMatchingIds(allowedStatuses, type);
            // When nothing matches a specific game type, the search is repeated with the
            // vocabulary rule, which accepts a word whose status fits for any other game type.
            if( selected.isEmpty() && type != GameData.GameType.GAMETYPE_VOCABULARY){
                // Check some vocab...
                selected = findMatchingIds(allowedStatuses,GameData.GameType.GAMETYPE_VOCABULARY);
            }
            publishProgress(new Integer[]{50});
            MediaDatabase db = MediaDatabase.getInstance((Context) null);
            db.open2();
            List<SnapshotEntry> selectedEntries = db.getWordsByIds(selected, false, false);
            // Padding runs only for one to three results; an empty result stays empty. For
            // example, with two selected ids and level words [one selected id, x, y, z], x and y
            // are added and the loop stops at four.
            if (selectedEntries.size() > 0 && selectedEntries.size() < 4) {
                // pad with words of the same level until there are four
                List<SnapshotEntry> levelWords = db.getWordsForLevel(selectedEntries.get(0).parentId, false, AppUtils.getEnabledFeatureCodes());
                int idx = 0;

                while (idx < levelWords.size() && selectedEntries.size() < 4) {
                    SnapshotEntry addme = levelWords.get(idx);
                    if (!selected.contains(addme.key)) {
                        selectedEntries.add(addme);
                    }
                    ++idx;
                }
            }
            // The database is opened before the queries and released after both of them.
            db.release();
            List<SnapshotEntry> out = selectedEntries;
            // Shuffling happens before the cap, so the words kept under maxWords are a random
            // subset; out is a view into the shuffled list.
            AppUtils.shuffleList(selectedEntries, new Random());
            if (selectedEntries.size() > maxWords)
                out = selectedEntries.subList(0, maxWords);
            publishProgress(new Integer[]{100});
            return out;
        }

        @Override
        public void onProgressUpdate(Object[] objects) {
            Integer[] params = (Integer[]) objects;
            // Forwards the progress points 1, 50 and 100 reported by doInBackground.
            callback.onCode(params[0]);
        }

        @Override
        public void onPostExecute(Object object) {
            List<SnapshotEntry> result = (List<SnapshotEntry>) object;
            callback.onLoaded(result, null);
        }

        @Override
        public void onError(Exception e) {
            cancel(true);
            if(callback != null){
                callback.onError(e);
            }
        }

        /**
         * For vocabulary, an entry is valid if its status for any game type other than vocabulary
         * and invalid is allowed, and the loop stops at the first such type; for other types only
         * that type's status is checked.
         */
        public final Set<Integer> findMatchingIds(Set<WordProgress.WordStatus> allowedStatuses, GameData.GameType type) {
            Set<Integer> selected = new HashSet<Integer>();
            for (int i = 0; i < source.size(); i++) {
                WordProgress curr = source.valueAt(i);
                boolean valid = false;
                if(type == GameData.GameType.GAMETYPE_VOCABULARY ){
                    for (int j = 0; j < GameData.GameType.values().length; j++) {
                        GameData.GameType nextType = GameData.GameType.values()[j];
                        valid |= nextType != GameData.GameType.GAMETYPE_VOCABULARY &&
                                nextType != GameData.GameType.GAMETYPE_INVALID &&
                                allowedStatuses.contains(curr.getStatus(GameData.GameType.values()[j]));
                        if(valid){
                            break;
                        }
                    }
                } else {
                    valid = allowedStatuses.contains(curr.getStatus(type));
                }
                if (valid) {
                    selected.add(curr.itemId);

                }
            }
            return selected;
        }

    }


}
