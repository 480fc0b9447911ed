/*
 * Checks a signed-in owner's saved game in the background: it opens the named snapshot, resolves
 * it through the owner and turns its bytes into SaveData. onPostExecute then either commits that
 * data and reports a result, or reports a message and sets pendingSignIn. Listener calls and flag
 * updates happen only while the owner's weak listener reference still holds a listener, and silent
 * is passed through to each call.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;

public class SignInCheckTask extends AsyncTask<Void, Void, ResultPair<SaveData, Exception>> {

    public final GamesSignInManager owner;
    public final Boolean silent;

    public SignInCheckTask(GamesSignInManager owner, Boolean showMessage) {
        this.owner = owner;
        this.silent = showMessage;
    }

    @Override
    public ResultPair<SaveData, Exception> doInBackground(Void... voids) {

        // A null result stands for not signed in; onPostExecute turns it into the "not signed in"
        // message.
        if (!owner.isSignedIn()) return null;
        Exception exception = null;
        SaveData saveData = null;

        SnapshotsApiImpl games_snapshots = (SnapshotsApiImpl) GamesApi.snapshots;
        GoogleApiClient apiClient = owner.helper.getClient();
        String snapshotsName = GamesSignInManager.getSnapshotName(owner);

        // await blocks this background thread until the snapshot open completes.
        SnapshotsApi.SnapshotResult result = games_snapshots.open(apiClient, snapshotsName, false).await();

        SavedGame snapshot;
        try{
            // A failure while resolving leaves snapshot null and keeps the exception for the
            // result.
            snapshot = owner.resolveConflict(result, 0);
        }catch (Exception e){
            exception = e;
            snapshot = null;
        }

        if(snapshot != null){
            try{
                SavedGameContents contents = snapshot.getContents();
                byte[] bytes = contents.getBytes();
                saveData = new SaveData(bytes);
            }catch (Exception e){
                exception = e;
            }
        }

        // Both members stay null when resolving gave no snapshot and threw nothing; onPostExecute
        // reports that case as "No saved data found".
        return new ResultPair<>(saveData, exception);
    }

    @Override
    public void onPostExecute(ResultPair<SaveData, Exception> result) {
        if(result == null){
            if(owner.signInListenerRef != null && owner.signInListenerRef.get() != null) {
                owner.signInListenerRef.get().onMessage("not signed in", silent);
                owner.pendingSignIn = true;
            }
        }else if(result.first != null){
            // commit runs whether or not a listener is present; saveInitialized and onResult both
            // need one.
            result.first.commit();
            if(owner.signInListenerRef != null && owner.signInListenerRef.get() != null) {
                owner.saveInitialized = true;
                owner.signInListenerRef.get().onResult(silent);
            }
        }else if(result.second != null){
            if(owner.signInListenerRef != null && owner.signInListenerRef.get() != null) {
                owner.signInListenerRef.get().onMessage(result.second.getMessage(), silent);
                owner.pendingSignIn = true;
            }
        }else{
            if(owner.signInListenerRef != null && owner.signInListenerRef.get() != null) {
                owner.signInListenerRef.get().onMessage("No saved data found", silent);
                owner.pendingSignIn = true;
            }
        }
    }
}
