package unnamed;

import android.util.SparseArray;

import java.util.List;

/**
 * The user's favorite flags, by word id.
 */
public class FavoritesModel {

    public final SparseArray<Favorite> entries = new SparseArray<>();

    /** Takes over the flags of the given favorites; words not among them keep theirs. */
    public void applyFavorites(SparseArray<Favorite> favorites) {
        for (int i = 0; i < favorites.size(); i++) {
            Favorite favorite = favorites.valueAt(i);
            entries.put(favorite.id, new Favorite(favorite.id, favorite.flagged));
        }
    }

    /** Keeps the flag (checked) of the entry's word, as the user has just set it. */
    public void updateFavorite(WordLoader loader, SnapshotEntry entry) {
        entries.put(entry.key, new Favorite(entry.key, entry.checked));
    }

    /** Sets each word's flag (checked) from the kept favorites, then ends the favorite step. */
    public void updateFavorites(WordLoader loader, List<SnapshotEntry> words) {
        for (SnapshotEntry word : words) {
            Favorite favorite = entries.get(word.key);
            word.checked = favorite != null && favorite.flagged;
        }
        loader.finishFavoriteLoad();
    }
}
