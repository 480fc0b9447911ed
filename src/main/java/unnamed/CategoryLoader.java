/*
 * Collects two asynchronous loads, per-word progress and the category list, and tells a weakly
 * held listener once both have arrived. Each onLoaded callback stores or merges its data, sets its
 * flag and calls notifyIfReady, so the listener fires when the second load finishes. onError
 * clears both flags and the progress cache. loadChildren routes special parent ids to a status
 * selection on the cached progress, to the category list, or to a query for a category's words.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * loads word progress data and category lists and notifies the listener once both are ready
 */

public class CategoryLoader implements WordProgress.LoadCallback, SnapshotEntry.LoadCallback {
    public DeckCache model;
    public ItemListStore categories;
    /** The same store as categories: the user's favorite flags, which the games snapshot saves. */
    public ItemListStore favorites;
    /**
     * Held weakly so the loader does not keep the listener alive; a cleared reference just
     * suppresses notifications.
     */
    public WeakReference<Callback> listener = null;
    /**
     * Set by the progress load; both flags must be true before the listener gets a success.
     */
    public boolean sparseLoaded = false;
    public boolean categoriesLoaded = false;


    /**
     * The context argument is not used.
     */
    public CategoryLoader(Context context){
    }

    public interface Callback{
        void onComplete(Exception error);
    }

    public void setListener(Callback listener){
        this.listener = new WeakReference<>(listener);
    }

    /**
     * stores a new set of entries; null resets to an empty cache
     * @param entries the new set of entries
     */
    public void setSparseData(SparseArray<WordProgress> entries){
        if (entries == null){
            model = new DeckCache(new SparseArray<WordProgress>());
        }
        else if (model == null){
            model = new DeckCache(entries);

        }
        else {
            model.mergeCountingNew(entries);
        }
    }


    public void loadChildren(int parentId, GameData.GameType gameType, SnapshotEntry.LoadCallback callback){
        // Ids 16902 to 16904 select cached words by status, and 16905 returns the category list.
        switch (parentId){
            case 16902:
                List<WordProgress.WordStatus> statusList = new ArrayList<>();
                statusList.add(WordProgress.WordStatus.WSL_CORRECT);
                statusList.add(WordProgress.WordStatus.WSL_WRONG);
                statusList.add(WordProgress.WordStatus.WSL_LEGACY);
                model.startSelection(statusList, gameType, callback);
                return;

            case 16903:
                statusList = new ArrayList<>();
                statusList.add(WordProgress.WordStatus.WSL_WRONG);
                model.startSelection(statusList, gameType, callback);
                return;

            case 16904:
                statusList = new ArrayList<>();
                statusList.add(WordProgress.WordStatus.WSL_CORRECT);
                model.startSelection(statusList, gameType, callback);
                return;

            case 16905:
                // Read from the application-wide loader instance rather than from this object.
                ItemListStore.deliver(callback, AppComponents.getInstance().categoryLoader.categories);
                return;
        }
        // ids from 16926 on stand for regular categories, offset by 16926
        if (parentId >= 16926){
            // For example, parentId 16930 queries the words in category 4.
            new WordQuery(callback,  WordQuery.QueryType.QUERY_WORDS_IN_CATEGORY).
                    execute(
                    new Integer[]{parentId - 16926, 0, -1}
            );
            return;
        }
        // Any other id below 16926 lands here.
        throw new IllegalArgumentException("unidentified special parentId");
    }


    public SparseArray<WordProgress> getSparseData(){
        // Null until progress data has been set.
        return model == null? null: model.cache;
    }

    @Override
    public void onProgress3(int i) {

    }

    @Override
    public void onLoaded(SparseArray<WordProgress> data) {
        sparseLoaded = true;
        setSparseData(data);
        notifyIfReady();

    }

    @Override
    public void onLoaded(List<SnapshotEntry> entries, SparseIntArray result2) {
        categoriesLoaded = true;
        // Same store-or-merge rule as the progress data, with null giving an empty list.
        if (entries == null){
            categories = new ItemListStore(new ArrayList<SnapshotEntry>());
        }
        else if (this.categories == null){
            categories = new ItemListStore(entries);
        }
        else {
            categories.merge(entries);
        }
        favorites = categories;
        notifyIfReady();
    }

    @Override
    public void onCode(int code) {

    }

    @Override
    public void onError(Exception error) {
        // Both flags drop, so a success is reported only after both loads arrive again.
        sparseLoaded = categoriesLoaded = false;
        setSparseData(null);
        if (listener != null && listener.get() != null){
            listener.get().onComplete(error);
        }
    }

    public final void notifyIfReady(){
        if (listener != null && listener.get() != null){
            if (sparseLoaded
                    && categoriesLoaded){
                listener.get().onComplete(null);
            }
        }
    }
}
