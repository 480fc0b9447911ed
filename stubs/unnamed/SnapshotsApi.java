package unnamed;

import com.google.android.gms.common.api.Result;

/**
 * Stand-in for the Play Games saved-games API (Snapshots): the result of opening, resolving or
 * committing a snapshot.
 */
public interface SnapshotsApi {

    interface SnapshotResult extends Result {
        SavedGame getSnapshot();
        SavedGame getConflictSnapshot();
        String getConflictId();
    }
}
