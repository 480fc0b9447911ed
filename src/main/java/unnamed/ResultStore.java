package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the words of the last finished LoadWordsTask in memory for the whole process. The words
 * saved between begin and end replace the kept ones only at end, so the store never holds half a
 * load.
 */
public final class ResultStore {

    private static final ResultStore instance = new ResultStore();

    /** The words of the last finished load, in the order they were saved. */
    public List<SnapshotEntry> words = new ArrayList<>();
    private List<SnapshotEntry> pending;

    /** The words are kept in memory, so the context is not needed and may be null. */
    public static ResultStore open(Context context) {
        return instance;
    }

    public synchronized void begin() {
        pending = new ArrayList<>();
    }

    public synchronized void save(List<SnapshotEntry> list) {
        pending.addAll(list);
    }

    public synchronized void end() {
        words = pending;
        pending = null;
    }
}
