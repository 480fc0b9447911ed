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
        boolean success = false;

        if (owner.isSignedIn()) {
            fP.b openSnapshotResult = ((_ra) eO.j)
                    .a(owner.helper.getApiClient(), GamesSignInManager.getSnapshotName(owner), true).a();

            if (openSnapshotResult.ja().Ca()) {
                ZO snapshot = (ZO) openSnapshotResult.wa();

                ((YO) snapshot.Ca()).a(this.payload);

                cP metadataChange;

                metadataChange =
                        new cP(
                                null,
                                null,
                                null,
                                null,
                                Long.valueOf((long) this.timeSource.getTotalCount()));

                fP.a commitResult =
                        ((_ra) eO.j).a(owner.helper.getApiClient(), snapshot, metadataChange).a();
                if (commitResult.ja().Ca()) {
                    success = true;
                }
            }
        }

        return success;
    }

    @Override
    public void onPostExecute(Boolean success) {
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
