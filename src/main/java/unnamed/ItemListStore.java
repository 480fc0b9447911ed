package unnamed;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's favorite flags, by word id: the favorites list (sub-category 16905) is their flagged
 * words. A later list of words merges its flags (checked) into the store. A flag set here is also
 * stored on the device, in the shared preferences PREFS, under the word id, so it stays after a
 * restart.
 */
public class ItemListStore {

    public static final String PREFS = "favorites";

    public final SparseArray<Favorite> entries;

    public ItemListStore(List<SnapshotEntry> list) {
        entries = new SparseArray<>(list.size());
        merge(list);
    }

    public void merge(List<SnapshotEntry> list) {
        for (SnapshotEntry entry : list) {
            entries.put(entry.key, new Favorite(entry.key, entry.checked));
        }
    }

    /** Takes over the flags of the given favorites; words not among them keep theirs. */
    public void applyFavorites(SparseArray<Favorite> favorites) {
        for (int i = 0; i < favorites.size(); i++) {
            store(favorites.valueAt(i).id, favorites.valueAt(i).flagged);
        }
    }

    /** Keeps the flag (checked) of the entry's word, as the user has just set it. */
    public void updateFavorite(WordLoader loader, SnapshotEntry entry) {
        store(entry.key, entry.checked);
    }

    private void store(int id, boolean flagged) {
        entries.put(id, new Favorite(id, flagged));
        AppComponents.getInstance().application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(Integer.toString(id), flagged).apply();
    }

    /** Sets each word's flag (checked) from the kept favorites, then ends the favorite step. */
    public void updateFavorites(WordLoader loader, List<SnapshotEntry> words) {
        for (SnapshotEntry word : words) {
            Favorite favorite = entries.get(word.key);
            word.checked = favorite != null && favorite.flagged;
        }
        loader.finishFavoriteLoad();
    }

    /**
     * Reads the flagged words of the store, with their translations, from the database and hands
     * them to the callback; a missing store gives an empty list.
     */
    public static void deliver(final SnapshotEntry.LoadCallback callback, ItemListStore store) {
        final Set<Integer> ids = new HashSet<>();
        for (int i = 0; store != null && i < store.entries.size(); i++) {
            if (store.entries.valueAt(i).flagged) ids.add(store.entries.keyAt(i));
        }
        new AsyncTask2<Void, Integer, List<SnapshotEntry>>() {
            @Override
            public List<SnapshotEntry> doInBackground(Void[] params) {
                if (ids.isEmpty()) return new ArrayList<>();
                MediaDatabase db = MediaDatabase.getInstance((Context) null);
                db.open2();
                try {
                    return db.getWordsByIds(ids, false, false);
                } finally {
                    db.release();
                }
            }

            @Override
            public void onPostExecute(List<SnapshotEntry> words) {
                callback.onLoaded(words, null);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        }.execute();
    }
}
