/*
 * Saves a byte payload to a named game snapshot on a background thread and reports the outcome to
 * the owner's snapshot listener on completion.
 */
package unnamed;

import android.os.AsyncTask;

public class UploadTask extends AsyncTask<Void, Void, Boolean> {

    public final GamesSignInManager owner;
    public final byte[] payload;
    public final SaveData timeSource;

    public UploadTask(GamesSignInManager owner, byte[] payload, SaveData timeSource) {
        this.owner = owner;
        this.payload = payload;
        this.timeSource = timeSource;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Boolean doInBackground(Void[] params) {
        // Stays false unless both opening and committing succeed, including when the owner is not
        // signed in.
        boolean success = false;

        if (owner.isSignedIn()) {
            // await blocks until the open completes; this runs on the AsyncTask's background
            // thread, so the main thread is not held.
            SnapshotsApi.SnapshotResult openSnapshotResult = ((SnapshotsApiImpl) GamesApi.snapshots)
                    .open(owner.helper.getApiClient(), GamesSignInManager.getSnapshotName(owner), true).await();

            if (openSnapshotResult.getStatus().isSuccess()) {
                SavedGame snapshot = openSnapshotResult.getSnapshot();

                snapshot.getContents().setBytes(this.payload);

                SnapshotContentsOptionsImpl metadataChange;

                // Only the last metadata field is set, holding timeSource's total count as a Long;
                // the others stay null.
                metadataChange =
                        new SnapshotContentsOptionsImpl(
                                null,
                                null,
                                null,
                                null,
                                Long.valueOf((long) this.timeSource.getTotalCount()));

                SnapshotsApi.SnapshotResult commitResult =
                        ((SnapshotsApiImpl) GamesApi.snapshots).commitAndClose(owner.helper.getApiClient(), snapshot, metadataChange).await();
                if (commitResult.getStatus().isSuccess()) {
                    success = true;
                }
            }
        }

        return success;
    }

    @Override
    public void onPostExecute(Boolean success) {
        // Either callback is skipped when no listener is registered or the reference yields null;
        // failures always report the fixed message "Error".
        if (success) {
            if (owner.snapshotListenerRef != null && owner.snapshotListenerRef.get() != null) {
                owner.snapshotListenerRef.get().onSaveDone();
            }
        } else {
            if (owner.snapshotListenerRef != null && owner.snapshotListenerRef.get() != null) {
                owner.snapshotListenerRef.get().onSaveError("Error");
            }
        }
    }
}
