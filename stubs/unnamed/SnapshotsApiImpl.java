/*
 * Each method ignores every argument except the client, unlike the real Snapshots client, which
 * opens, resolves or commits the named saved game.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the Play Games saved-games client. No games service is reached: every call answers
 * an unsuccessful status without a snapshot.
 */
public class SnapshotsApiImpl implements SnapshotsApi {

    public PendingResult<SnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing) {
        return noSnapshot(client);
    }

    public PendingResult<SnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, SavedGame snapshot) {
        return noSnapshot(client);
    }

    public PendingResult<SnapshotResult> commitAndClose(GoogleApiClient client, SavedGame snapshot, SnapshotContentsOptionsImpl change) {
        return noSnapshot(client);
    }

    public static PendingResult<SnapshotResult> noSnapshot(GoogleApiClient client) {
        final Status status = GamesApi.signInRequired();
        SnapshotResult result = new SnapshotResult() {
            @Override public Status getStatus() { return status; }
            @Override public SavedGame getSnapshot() { return null; }
            @Override public SavedGame getConflictSnapshot() { return null; }
            @Override public String getConflictId() { return null; }
        };
        return PendingResults.immediateFailedResult(result, client);
    }
}
