/*
 * Tracks sign-in to the game services client and loads and saves one named snapshot of the
 * learner's progress. The constructor picks the first state from Play services availability,
 * setUpHelper builds the GameServiceAdapter and registers this object as its listener, and
 * beginUserInitiatedSignIn2 starts a connection once the GET_ACCOUNTS permission is granted. The
 * adapter reports back through onSignInSucceeded2 and onSignInFailed2, which update the state,
 * store the signed-in flag in preferences and run a load or save that was deferred while signed
 * out. Listeners are kept through weak references, so a caller that is collected simply stops
 * getting callbacks. resolveConflict settles snapshot conflicts by keeping the newer version and
 * merging both contents.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;

import com.norvotix.finnish.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GamesSignInManager implements GameServiceAdapter.Listener {

    public final Context context;
    /**
     * Set by beginUserInitiatedSignIn2 and read after a successful sign-in to reattach game popups
     * to that activity.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Changed only through updateState after construction; GPS_UNAVAILABLE is only ever assigned
     * by the constructor.
     */
    public SignInState state;
    /**
     * Set by setUpHelper and passed as the force flag by both sign-in callbacks, which then clear
     * it, so the first result after setup is reported even when the state is unchanged.
     */
    public boolean signInRequested;

    public final String snapshotName = "Snapshot-fi";

    /**
     * Stays null until setUpHelper runs and is null again when Play services are missing;
     * isSignedIn, onResume, signOut and beginUserInitiatedSignIn2 check it first.
     */
    public GameServiceAdapter helper = null;
    public WeakReference<SignInListener> signInListenerRef;
    public WeakReference<SnapshotListener> snapshotListenerRef;
    public WeakReference<StateListener> listenerRef;

    /**
     * pendingSignIn and pendingSnapshot record a load or save asked for while signed out;
     * onSignInSucceeded2 runs at most one of them, preferring the load, and then clears both.
     */
    public boolean pendingSignIn;
    public boolean pendingSnapshot;

    public String statusText;
    /** Set when the screen starts with achievements still to send; sent once signed in. */
    public boolean hasPendingAchievements;

    /**
     * Becomes true only when resolveConflict sees status 4000; until then saveSnapshot reports an
     * error instead of uploading.
     */
    public boolean saveInitialized;

    public enum SignInState {
        GPS_UNAVAILABLE,
        GPS_SIGNED_IN,
        GPS_SIGNING_IN,
        GPS_SIGNED_OUT,
    }
    public interface SnapshotListener {
        void onSaveError(String message);
        void onSaveDone();
    }
    public interface SignInListener {
        void onResult(Boolean banReceived);
        void onMessage(String message, Boolean waitReplay);
    }
    /**
     * Receives every state change made through updateState, plus forced repeats of the same state.
     */
    public interface StateListener {
        void onStateChanged(SignInState newState);
    }
    public interface BaseListener {
    }

    /////////////////////////////////////////////////////////////////////////////
    public GamesSignInManager(Context ctx) {
        context = ctx;

        // Availability is checked once here; a later change in Play services does not move the
        // state away from GPS_UNAVAILABLE.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
            state = SignInState.GPS_SIGNED_OUT;
        else
            state = SignInState.GPS_UNAVAILABLE;

        signInRequested = false;
        pendingSignIn = false;
        pendingSnapshot = false;
        statusText = "";
        saveInitialized = false;
    }
    /**
     * Without Play services it gives up for good, otherwise it prepares the adapter so that a
     * later connect uses these options and reports to this object.
     */
    public void setUpHelper(Activity activity) {

        // With Play services missing, the achievement manager is marked finished and not ready,
        // with its data cleared, so nothing waits for achievements that can never load.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {

            AchievementManager s = AppComponents.getInstance().achievementManager;
            s.finished = true;
            s.progressByCategory = null;
            s.gameStats = null;
            s.dataSource = null;
            s.ready = false;
            helper = null;
            return;
        }
        // 9: bit mask of the requested clients
        helper = new GameServiceAdapter(activity, 9);
        // The options must be set before the adapter creates its client builder; the check below
        // throws IllegalStateException if that order is broken.
        GamesApi.Options options = new GamesApi.Options(false, true, 17, false, 4368, null, new ArrayList(),
                false, false, false, null, null, null);
        if (helper.clientBuilder != null) {
            helper.logError("GameHelper: you cannot call set*ApiOptions after the client builder has been created. Call it before calling createApiClientBuilder() or setup().");
            throw new IllegalStateException("GameHelper: you cannot call set*ApiOptions after the client builder has been created. Call it before calling createApiClientBuilder() or setup().");
        }
        helper.gamesApiOptions = options;
        helper.autoStart = true;
        helper.debugLogEnabled = false;
        signInRequested = true;
        helper.setListener(this);
    }
    /////////////////////////////////////////////////////////////////////////////
    public void onResume(Activity activity) {

        // Popups can only be anchored while connected; onSignInSucceeded2 calls this again so they
        // attach once the connection exists.
        if (helper != null && helper.getApiClient().isConnected())
            GamesApi.setViewForPopups(helper.getApiClient(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    ///Sign in///////////////////////////////////////////////////////////////////
    public void beginUserInitiatedSignIn2(final Activity activity) {

        if (helper == null) return;

        activityRef = new WeakReference<>(activity);
        FragmentActivity fa = (FragmentActivity) activity;

        String[] permissions = {"android.permission.GET_ACCOUNTS", };
        boolean hasPermissions = true;
        if (ContextCompat.checkSelfPermission(fa, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {

            MessageDialogFragment dialog = MessageDialogFragment.show(fa, MessageDialogFragment.MessageType.MDT_MESSAGE,
                    fa.getString(R.string.pd_signin_title),
                    fa.getString(R.string.pd_signin_body), -1);

            // The permissions array goes to the dialog's dismiss listener; sign-in resumes only
            // when onRequestPermissionsResult sees request code 2 with a grant and calls this
            // method again.
            dialog.dismissListener = new DismissForwarder(fa, permissions);
            hasPermissions = false;
        }
        if (!hasPermissions) return;

        // Not forced, so listeners hear GPS_SIGNING_IN only when the state actually changes.
        if (state != SignInState.GPS_SIGNED_IN)
            updateState(SignInState.GPS_SIGNING_IN, false);

        // The adapter is rebuilt when preferences record no earlier sign-in, which also sets
        // signInRequested so the coming result is reported even if the state is unchanged.
        if (!AppComponents.getInstance().preferences.isGamesSignedIn())
            setUpHelper(activity);

        GameServiceAdapter gameHelper = helper;
        gameHelper.logDebug("beginUserInitiatedSignIn: resetting attempt count.");
        // The stored cancellation count is reset to zero and committed synchronously, so earlier
        // cancelled attempts do not hold back this user-started one.
        SharedPreferences.Editor editor = gameHelper.appContext.getSharedPreferences("GAMEHELPER_SHARED_PREFS", 0).edit();
        editor.putInt("KEY_SIGN_IN_CANCELLATIONS", 0);
        editor.commit();
        gameHelper.signInCancelled = false;
        gameHelper.connectOnStart = true;
        // Three cases: already connected reports success at once, a connection in progress is left
        // alone, otherwise a connection is started.
        if (gameHelper.apiClient.isConnected()) {
            gameHelper.logWarn("beginUserInitiatedSignIn() called when already connected. Calling listener directly to notify of success.");
            gameHelper.notifyListener(true);
        } else if (gameHelper.connecting) {
            gameHelper.logWarn("beginUserInitiatedSignIn() called when already connecting. Be patient! You can only call this method after you get an onSignInSucceeded() or onSignInFailed() callback. Suggestion: disable the sign-in button on startup and also when it's clicked, and re-enable when you get the callback.");
        } else {
            gameHelper.logDebug("Starting USER-INITIATED sign-in flow.");
            gameHelper.userInitiatedSignIn = true;
            // A stored connectionResult means an earlier attempt stopped at a resolvable error, so
            // that resolution is resumed instead of connecting from scratch.
            if (gameHelper.connectionResult != null) {
                gameHelper.logDebug("beginUserInitiatedSignIn: continuing pending sign-in flow.");
                gameHelper.connecting = true;
                gameHelper.resolveConnectionResult();
            } else {
                gameHelper.logDebug("beginUserInitiatedSignIn: starting new sign-in flow.");
                gameHelper.connecting = true;
                gameHelper.connect();
            }
        }
    }
    @Override
    public void onSignInFailed2() {
        updateState(SignInState.GPS_SIGNED_OUT, signInRequested);
        signInRequested = false;
        // Storing false makes the next beginUserInitiatedSignIn2 rebuild the adapter through
        // setUpHelper.
        AppComponents.getInstance().preferences.setGamesSignedIn(false);
    }

    @Override
    public void onSignInSucceeded2() {

        updateState(SignInState.GPS_SIGNED_IN, signInRequested);
        signInRequested = false;
        AppComponents.getInstance().preferences.setGamesSignedIn(true);

        if (activityRef != null && activityRef.get() != null) {
            onResume(activityRef.get());
        }
        // Achievements are loaded once, only if neither ready nor finished; when the registered
        // manager is not signed in, finishLoading ends the wait instead.
        AchievementManager s = AppComponents.getInstance().achievementManager;
        if (!s.ready && !s.finished) {
            GamesSignInManager gm = AppComponents.getInstance().signInManager;
            if (gm.helper != null && gm.helper.isSignedIn()) {
                GoogleApiClient client = gm.helper.getApiClient();
                ((AchievementsApiImpl) GamesApi.achievements).load(client, false).setResultCallback(new SnapshotLoadCallback(gm, s));
            }
            else
                s.finishLoading();
        }
        // Passing false means a deferred load never sets the sign-in-requested flag of
        // SignInCheckTask.
        if (pendingSignIn && signInListenerRef != null) {
            Boolean continueExec = false;
            loadSnapshot(signInListenerRef.get(), continueExec);
        }
        else if (pendingSnapshot && snapshotListenerRef != null)
            saveSnapshot(snapshotListenerRef.get());

        pendingSignIn = false;
        pendingSnapshot = false;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static String getSnapshotName(GamesSignInManager js) { return js.snapshotName; }

    public void setStateListener(StateListener listener) {
        listenerRef = new WeakReference<>(listener);
    }
    /**
     * With force true the listener is told even when the state is unchanged: state GPS_SIGNED_IN,
     * updateState(GPS_SIGNED_IN, true) still calls onStateChanged(GPS_SIGNED_IN), while force
     * false returns without a call.
     */
    public final void updateState(SignInState newState, boolean force) {

        if (!force && state == newState) return;

        state = newState;
        if (listenerRef != null && listenerRef.get() != null)
            listenerRef.get().onStateChanged(state);
    }
    public boolean isSignedIn() {
        return helper != null && helper.isSignedIn();
    }
    /**
     * Returns false for any request code other than 2 so the caller can route it elsewhere; an
     * empty grantResults array counts as a denial and leaves the state signed out.
     */
    public boolean onRequestPermissionsResult(final Activity fa, int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != 2)
            return false;

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            beginUserInitiatedSignIn2(fa);
        else
            updateState(SignInState.GPS_SIGNED_OUT, false);

        return true;
    }
    /**
     * The listener is stored even when the call is deferred, so onSignInSucceeded2 can call this
     * method again with it once connected.
     */
    public void loadSnapshot(SignInListener listener, boolean setSignInRequested) {

        signInListenerRef = new WeakReference<>(listener);

        if (!isSignedIn()) {
            pendingSignIn = true;
            return;
        }
        SignInCheckTask task = new SignInCheckTask(this, setSignInRequested);
        task.execute();
    }
    /**
     * The state and stored flag end up signed out even when there is no adapter or it was already
     * disconnected.
     */
    public void signOut() {
        GameServiceAdapter gameHelper = helper;
        if (gameHelper != null) {
            if (!gameHelper.apiClient.isConnected()) {
                gameHelper.logDebug("signOut: was already disconnected, ignoring.");
            } else {
                // bit 1: the games client was requested
                if ((gameHelper.requestedClients & 1) != 0) {
                    gameHelper.logDebug("Signing out from the Google API Client.");
                    GamesApi.signOut(gameHelper.apiClient);
                }
                gameHelper.logDebug("Disconnecting client.");
                // Clearing connectOnStart keeps the adapter from reconnecting on its own at the
                // next start.
                gameHelper.connectOnStart = false;
                gameHelper.connecting = false;
                gameHelper.apiClient.disconnect();
            }
        }

        updateState(SignInState.GPS_SIGNED_OUT, false);
        AppComponents.getInstance().preferences.setGamesSignedIn(false);
    }
    public void setSignInListener(SignInListener listener) { signInListenerRef = new WeakReference<>(listener); }
    /**
     * Checks run in order: signed out defers the save until sign-in, no initialized save reports
     * an error at once, otherwise the current progress is collected, serialized and handed to
     * UploadTask.
     */
    public void saveSnapshot(SnapshotListener listener) {
        snapshotListenerRef = new WeakReference<>(listener);

        if (!isSignedIn()) {
            pendingSnapshot = true;
            return;
        }
        if (!saveInitialized) {
            if (listener != null) listener.onSaveError("no save initialized");
            return;
        }
        SparseArray<WordProgress> wordProgress = AppComponents.getInstance().categoryLoader.getSparseData();
        LetterStatistics stats = AppComponents.getInstance().letterStatistics;

        List<GameStats> extraStats;
        // A missing record table becomes an empty list, so SaveData never gets null for the extra
        // stats.
        if (stats.lastRecords == null) extraStats = new ArrayList<>();
        else {
            extraStats = new ArrayList<>(stats.lastRecords.size());
            for (int i = 0; i < stats.lastRecords.size(); i++) {
                extraStats.add(stats.lastRecords.valueAt(i));
            }
        }
        ItemListStore store = AppComponents.getInstance().categoryLoader.favorites;
        // Favorites are passed as null when the category loader holds no store.
        SparseArray langs = (store == null) ? null : store.entries;

        SaveData data = new SaveData(wordProgress, extraStats, langs,
                                AppComponents.getInstance().statistics.gameStats, AppComponents.getInstance().statistics.reviewStats);

        new UploadTask(this, data.toBytes(), data).execute();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public final SavedGame resolveConflict(SnapshotsApi.SnapshotResult res, int attempt) throws Exception {

        // Counts conflict rounds: a first call with 0 makes it 1, and the call that reaches 9
        // still resolves and merges before throwing, so at most nine rounds run.
        attempt++;
        SavedGame ret = null;
        switch (res.getStatus().getStatusCode()) {
            case 0:
            case 4002:

                ret = res.getSnapshot();
                break;

            // two versions of the save are in conflict: keep the newer one and merge both contents
            case 4004:
                SavedGame ss = res.getSnapshot(), curSS = ss;
                SavedGame cftedSS = res.getConflictSnapshot();

                // The snapshot with the later lastModified wins; on a tie the primary snapshot is
                // kept.
                if (((SnapshotImpl) cftedSS).metadata.lastModified > ((SnapshotImpl) ss).metadata.lastModified)
                    curSS = cftedSS;

                SnapshotsApi.SnapshotResult r = (SnapshotsApi.SnapshotResult) ((SnapshotsApiImpl) GamesApi.snapshots)
                        .resolveConflict(helper.getApiClient(), res.getConflictId(), curSS).await();
                // The name is reopened without creating it, to see whether a further conflict is
                // still waiting after the resolution.
                SnapshotsApi.SnapshotResult curRes = (SnapshotsApi.SnapshotResult) ((SnapshotsApiImpl) GamesApi.snapshots)
                        .open(helper.getApiClient(), snapshotName, false).await();

                try {
                    // Only while a conflict remains are both contents merged into the newer save
                    // and written into the reopened snapshot, so progress from the losing version
                    // is not dropped.
                    if (curRes.getStatus().getStatusCode() == 4004) {

                        SnapshotImpl snap1 = (SnapshotImpl) curSS;
                        SavedGameContents snap1Contents = snap1.getContents();
                        byte[] dat1 = ((SnapshotContentsImpl) snap1Contents).getBytes();
                        SaveData d1 = new SaveData(dat1);

                        SavedGameContents snap2Contents = ((SnapshotImpl) cftedSS).getContents();
                        byte[] dat2 = ((SnapshotContentsImpl) snap2Contents).getBytes();
                        SaveData d2 = new SaveData(dat2);

                        d1.merge(d2);

                        SavedGame snap3 = curRes.getSnapshot();
                        SavedGameContents snap3Contents = ((SnapshotImpl) snap3).getContents();
                        ((SnapshotContentsImpl) snap3Contents).setBytes(d1.toBytes());

                        // The last option is the merged total of words and games, for example 120
                        // words and 5 games give 125.
                        SnapshotContentsOptionsImpl options = new SnapshotContentsOptionsImpl(null, null, null, null, Long.valueOf(d1.words.size() + d1.games.size()));
                        ((SnapshotsApiImpl) GamesApi.snapshots).commitAndClose(helper.getApiClient(), curRes.getSnapshot(), options).await();
                    }
                } catch (IOException ex) {
                    // A failed read or write of contents is only printed; the recursion below
                    // still continues with the resolution result.
                    ex.printStackTrace();
                }
                if (attempt >= 9) {
                    Log.e("GPS", "Could not resolve snapshot conflicts");
                    throw new Exception("Could not resolve snapshot conflicts");
                }
                // Recurses on the result of the resolution itself, not on the reopened snapshot.
                return resolveConflict(r, attempt);

            case 4000:
                saveInitialized = true;
                break;
        }
        return ret;
    }
}
