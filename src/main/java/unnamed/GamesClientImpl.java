/*
 * Client for a remote games service reached over Android binder IPC. The constructor records the
 * game package, a per-instance session id and a popup manager. The connection hooks
 * (buildConnectBundle, onPostInitHandler, onConnectedService, disconnect) exchange setup data with
 * the service. Each request method gets the proxy from getService, writes an interface token and
 * then its arguments into a Parcel in a fixed order, and sends the Parcel under a numeric
 * transaction code. Results come back later through callback objects that wrap a ResultHolder and
 * build result objects from DataHolder rows. The popup manager's window token and location bundle
 * are shared state written into the connect bundle and into achievement requests.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.BinderWrapper;
import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.PlayerEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class GamesClientImpl extends GmsClient
{
    /**
     * Holds a ConnectionHandle through listenerRef; signOut and disconnect release it, when it is
     * present, before they talk to the service.
     */
    public final ListenerHolder listeners;
    /**
     * Set from the post-init bundle, and cleared by onConnectionInfo, by disconnect and after
     * onConnectedService dismisses the popup.
     */
    public boolean showWelcomePopup;
    public final String gamePackageName;
    /**
     * Owns the weak content-view reference and popupLocationInfo; the window token in
     * popupLocationInfo is sent in the connect bundle and in achievement updates.
     */
    public final PopupManager popupManager;
    /**
     * This instance's hashCode() widened to long with its sign kept, e.g. 0x1a2b3c becomes
     * 1715004L and a negative hash stays negative; it is sent on disconnect and when the popup
     * callback is registered.
     */
    public final long sessionId;
    public final Games.GamesOptions options;

    public GamesClientImpl
    (Context context, Looper looper, ClientSettings clientSettings, Games.GamesOptions gamesOptions,
     GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
    {
        super(context, looper, 1, clientSettings, connectionCallbacks, connectionFailedListener);
        // The holder gets a back reference to this client.
        listeners = new ListenerHolder(this);
        showWelcomePopup = false;
        gamePackageName = clientSettings.packageName;
        new Binder();
        int popupGravity = clientSettings.popupGravity;
        // Gravity for popups comes from the client settings and is fixed for this client's
        // lifetime.
        popupManager = new PopupManager(this, popupGravity);
        sessionId = (long) hashCode();
        options = gamesOptions;
        // Popups are attached only when they are enabled and there is either an explicit view or
        // an Activity to fall back on. With a null view and an Activity context, setViewForPopups
        // picks the Activity's content view. Its notifyServiceDisconnect call sends nothing unless
        // isConnected() is true.
        if (!options.popupsDisabled && (clientSettings.viewForPopups != null || (context instanceof Activity)))
            setViewForPopups(clientSettings.viewForPopups);
    }

    // Delivers a status 4 result to the holder, if there is one.
    public static void deliverSignInRequired(ResultHolder holder)
    {
        // A null holder is allowed, because updateAchievement accepts one; in that case no result
        // is delivered.
        if (holder != null)
        {
            // With the code fixed at 4, none of the listed cases match and the label always comes
            // from the default branch.
            int statusCode = 4;
            String s;
            switch (statusCode)
            {
                case 26502:
                    s = "CLIENT_RECONNECT_REQUIRED";
                    break;
                case 26503:
                    s = "NETWORK_ERROR_STALE_DATA";
                    break;
                case 26504:
                    s = "NETWORK_ERROR_NO_DATA";
                    break;
                case 26505:
                    s = "NETWORK_ERROR_OPERATION_DEFERRED";
                    break;
                case 26506:
                    s = "NETWORK_ERROR_OPERATION_FAILED";
                    break;
                case 26507:
                    s = "LICENSE_CHECK_FAILED";
                    break;
                case 26508:
                    s = "APP_MISCONFIGURED";
                    break;
                case 26509:
                    s = "GAME_NOT_FOUND";
                    break;
                case 26620:
                    s = "VIDEO_NOT_ACTIVE";
                    break;
                case 26621:
                    s = "VIDEO_UNSUPPORTED";
                    break;
                case 26622:
                    s = "VIDEO_PERMISSION_ERROR";
                    break;
                case 26623:
                    s = "VIDEO_STORAGE_ERROR";
                    break;
                case 26624:
                    s = "VIDEO_UNEXPECTED_CAPTURE_ERROR";
                    break;
                case 26625:
                    s = "VIDEO_ALREADY_CAPTURING";
                    break;
                case 26626:
                    s = "VIDEO_OUT_OF_DISK_SPACE";
                    break;
                case 26627:
                    s = "VIDEO_NO_MIC";
                    break;
                case 26628:
                    s = "VIDEO_NO_CAMERA";
                    break;
                case 26629:
                    s = "VIDEO_SCREEN_OFF";
                    break;
                case 26630:
                    s = "VIDEO_RELEASE_TIMEOUT";
                    break;
                case 26631:
                    s = "VIDEO_CAPTURE_VIDEO_PERMISSION_REQUIRED";
                    break;
                case 26632:
                    s = "CAPTURE_ALREADY_PAUSED";
                    break;
                case 26700:
                    s = "CLIENT_LOADING";
                    break;
                case 26701:
                    s = "CLIENT_EMPTY";
                    break;
                case 26702:
                    s = "CLIENT_HIDDEN";
                    break;
                case 26530:
                    s = "AUTH_ERROR_HARD";
                    break;
                case 26531:
                    s = "AUTH_ERROR_USER_RECOVERABLE";
                    break;
                case 26532:
                    s = "AUTH_ERROR_UNREGISTERED_CLIENT_ID";
                    break;
                case 26533:
                    s = "AUTH_ERROR_API_ACCESS_DENIED";
                    break;
                case 26534:
                    s = "AUTH_ERROR_ACCOUNT_NOT_USABLE";
                    break;
                case 26535:
                    s = "AUTH_ERROR_ACCOUNT_UNICORN";
                    break;
                case 26550:
                    s = "REQUEST_UPDATE_PARTIAL_SUCCESS";
                    break;
                case 26551:
                    s = "REQUEST_UPDATE_TOTAL_FAILURE";
                    break;
                case 26552:
                    s = "REQUEST_TOO_MANY_RECIPIENTS";
                    break;
                case 26560:
                    s = "ACHIEVEMENT_UNLOCK_FAILURE";
                    break;
                case 26561:
                    s = "ACHIEVEMENT_UNKNOWN";
                    break;
                case 26562:
                    s = "ACHIEVEMENT_NOT_INCREMENTAL";
                    break;
                case 26563:
                    s = "ACHIEVEMENT_UNLOCKED";
                    break;
                case 26570:
                    s = "SNAPSHOT_NOT_FOUND";
                    break;
                case 26571:
                    s = "SNAPSHOT_CREATION_FAILED";
                    break;
                case 26572:
                    s = "SNAPSHOT_CONTENTS_UNAVAILABLE";
                    break;
                case 26573:
                    s = "SNAPSHOT_COMMIT_FAILED";
                    break;
                case 26574:
                    s = "SNAPSHOT_CONFLICT";
                    break;
                case 26575:
                    s = "SNAPSHOT_FOLDER_UNAVAILABLE";
                    break;
                case 26576:
                    s = "SNAPSHOT_CONFLICT_MISSING";
                    break;
                case 26580:
                    s = "MULTIPLAYER_ERROR_CREATION_NOT_ALLOWED";
                    break;
                case 26581:
                    s = "MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER";
                    break;
                case 26582:
                    s = "MULTIPLAYER_ERROR_INVALID_MULTIPLAYER_TYPE";
                    break;
                case 26583:
                    s = "MULTIPLAYER_DISABLED";
                    break;
                case 26584:
                    s = "MULTIPLAYER_ERROR_INVALID_OPERATION";
                    break;
                case 26590:
                    s = "MATCH_ERROR_INVALID_PARTICIPANT_STATE";
                    break;
                case 26591:
                    s = "MATCH_ERROR_INACTIVE_MATCH";
                    break;
                case 26592:
                    s = "MATCH_ERROR_INVALID_MATCH_STATE";
                    break;
                case 26593:
                    s = "MATCH_ERROR_OUT_OF_DATE_VERSION";
                    break;
                case 26594:
                    s = "MATCH_ERROR_INVALID_MATCH_RESULTS";
                    break;
                case 26595:
                    s = "MATCH_ERROR_ALREADY_REMATCHED";
                    break;
                case 26596:
                    s = "MATCH_NOT_FOUND";
                    break;
                case 26597:
                    s = "MATCH_ERROR_LOCALLY_MODIFIED";
                    break;
                case 26600:
                    s = "REAL_TIME_CONNECTION_FAILED";
                    break;
                case 26601:
                    s = "REAL_TIME_MESSAGE_SEND_FAILED";
                    break;
                case 26602:
                    s = "INVALID_REAL_TIME_ROOM_ID";
                    break;
                case 26603:
                    s = "PARTICIPANT_NOT_CONNECTED";
                    break;
                case 26604:
                    s = "REAL_TIME_ROOM_NOT_JOINED";
                    break;
                case 26605:
                    s = "REAL_TIME_INACTIVE_ROOM";
                    break;
                case 26606:
                    s = "REAL_TIME_SERVICE_NOT_CONNECTED";
                    break;
                case 26607:
                    s = "OPERATION_IN_FLIGHT";
                    break;
                case 26610:
                    s = "MILESTONE_CLAIMED_PREVIOUSLY";
                    break;
                case 26611:
                    s = "MILESTONE_CLAIM_FAILED";
                    break;
                case 26612:
                    s = "QUEST_NO_LONGER_AVAILABLE";
                    break;
                case 26613:
                    s = "QUEST_NOT_STARTED";
                    break;
                default:
                    // Any code outside the table is labelled by AppUtils.statusCodeToString.
                    s = AppUtils.statusCodeToString(statusCode);
                    break;
            }
            holder.setResult(new Status(1, statusCode, s, null));
        }
    }

    public final void signOut(ResultHolder<Status> holder) throws RemoteException
    {
        // The connection handle is released before the sign-out request is sent, whatever the
        // outcome of that request.
        ConnectionHandle connectionhandle = listeners.listenerRef.get();
        if (connectionhandle != null)
            connectionhandle.release();
        try
        {
            GamesService service = (GamesService) getService();
            SignOutCallback callback = new SignOutCallback(holder);
            ServiceTransactor transactor = (GamesServiceProxy) service;
            Parcel parcel = transactor.obtainAndWriteInterfaceToken();
            ParcelHelper.writeStrongInterface(parcel, callback);
            // Only the callback is written after the token; the result arrives later through
            // SignOutCallback.
            transactor.transactThrows(5002, parcel);
        }
        catch (SecurityException securityexception)
        {
            // A SecurityException from the service becomes a status 4 result on the holder. A
            // RemoteException is not caught here, so it propagates to the caller, which
            // connect(SignOutCallbacks) handles.
            deliverSignInRequired(holder);
        }
    }

    /**
     * Makes a synchronous call and unmarshals an optional Bundle from the reply. It returns null
     * if the reply holds no bundle or if the service died.
     */
    @Override
    public Bundle getServiceBundle()
    {
        try
        {
            ServiceTransactor transactor = (GamesServiceProxy) getService();
            Parcel parcel = transactor.transactAndGetReply(5004, transactor.obtainAndWriteInterfaceToken());
            Bundle bundle = ParcelHelper.createTypedObject(parcel, Bundle.CREATOR);
            // The reply Parcel is recycled once the bundle has been read out of it.
            parcel.recycle();
            if (bundle != null)
                bundle.setClassLoader(GamesClientImpl.class.getClassLoader());
            return bundle;
        }
        catch (RemoteException remoteexception)
        {
            logServiceDied(remoteexception);
        }
        return null;
    }

    @Override
    public Bundle buildConnectBundle()
    {
        // Locale.toString gives a form such as "en_US", which is sent as the desired locale.
        String s = context.getResources().getConfiguration().locale.toString();
        // Starts from the options bundle and adds the package, locale, popup token, API version
        // and sign-in options under fixed keys.
        Bundle bundle = options.toBundle();
        bundle.putString("com.google.android.gms.games.key.gamePackageName", gamePackageName);
        bundle.putString("com.google.android.gms.games.key.desiredLocale", s);
        // The raw IBinder window token is wrapped in BinderWrapper so it can be stored as a
        // Parcelable; the token may be whatever popupLocationInfo currently holds.
        bundle.putParcelable("com.google.android.gms.games.key.popupWindowToken",
                new BinderWrapper(popupManager.popupLocationInfo.windowToken));
        bundle.putInt("com.google.android.gms.games.key.API_VERSION", 6);
        bundle.putBundle("com.google.android.gms.games.key.signInOptions", SignInOptionsHelper.createBundle(clientSettings));
        return bundle;
    }

    public final String getCurrentAccountName()
    {
        try
        {
            ServiceTransactor transactor = (GamesServiceProxy) getService();
            // The reply carries a single string; null is returned both when the service writes a
            // null string and when the service died.
            Parcel parcel = transactor.transactAndGetReply(5007, transactor.obtainAndWriteInterfaceToken());
            String s = parcel.readString();
            parcel.recycle();
            return s;
        }
        catch (RemoteException remoteexception)
        {
            logServiceDied(remoteexception);
        }
        return null;
    }

    public final Intent getLaunchIntent()
    {
        Intent intent;
        try
        {
            ServiceTransactor transactor = (GamesServiceProxy) getService();
            // The reply holds an optional typed Intent; the result is null when it is absent or
            // when the call fails remotely.
            Parcel parcel = transactor.transactAndGetReply(9005, transactor.obtainAndWriteInterfaceToken());
            intent = ParcelHelper.createTypedObject(parcel, Intent.CREATOR);
            parcel.recycle();
        }
        catch (RemoteException remoteexception)
        {
            logServiceDied(remoteexception);
            intent = null;
        }
        return intent;
    }

    public final void notifyServiceDisconnect()
    {
        // Sends nothing when not connected, so a call made before the connection completes, such
        // as the one from the constructor, has no effect.
        if (isConnected())
            try
            {
                ServiceTransactor transactor = (GamesServiceProxy) getService();
                // Uses the same transaction as the first step of disconnect, with no arguments
                // after the token.
                transactor.transactThrows(5006, transactor.obtainAndWriteInterfaceToken());
            }
            catch (RemoteException remoteexception)
            {
                logServiceDied(remoteexception);
            }
    }

    public static void logServiceDied(RemoteException remoteexception)
    {
        LogWrapper logger = GamesLog.logger;
        // Level 5 is android.util.Log.WARN, so nothing is logged unless the wrapper allows
        // warnings.
        if (logger.isLoggable(5))
        {
            String s = logger.tag;
            // The logger's tag is prepended when present, e.g. a tag of "X: " gives "X: service
            // died". The message is always logged under the fixed tag "GamesClientImpl" together
            // with the exception.
            String message = s != null ? s.concat("service died") : "service died";
            Log.w("GamesClientImpl", message, remoteexception);
        }
    }

    public final void setViewForPopups(View view)
    {
        PopupManager popupmanager = popupManager;
        // The service is notified before the view changes; this has no effect while the client is
        // disconnected.
        popupmanager.client.notifyServiceDisconnect();
        WeakReference<View> contentViewRef = popupmanager.contentViewRef;
        if (contentViewRef != null)
        {
            View view1 = contentViewRef.get();
            Context context = popupmanager.client.context;
            // If the referenced view was garbage-collected, the Activity's decor view is used
            // instead so that its listeners can still be removed.
            if (view1 == null && (context instanceof Activity))
                view1 = ((Activity) context).getWindow().getDecorView();
            if (view1 != null)
            {
                // PopupManager is itself both the attach-state listener and the global-layout
                // listener, so removing it undoes the registrations made below.
                view1.removeOnAttachStateChangeListener(popupmanager);
                view1.getViewTreeObserver().removeOnGlobalLayoutListener(popupmanager);
            }
        }
        // The old reference is dropped whether or not a previous view was found.
        popupmanager.contentViewRef = null;
        Context context1 = popupmanager.client.context;
        // Fallback order for a null view is the explicit view, then android.R.id.content, then the
        // Activity's decor view. A non-Activity context with a null view gets no view at all.
        if (view == null && (context1 instanceof Activity))
        {
            Activity activity = (Activity) context1;
            view = activity.findViewById(android.R.id.content);
            if (view == null)
                view = activity.getWindow().getDecorView();
            GamesLog.log("PopupManager", "You have not specified a View to use as content view for popups. Falling back to the Activity content view. Note that this may not work as expected in multi-screen environments");
        }
        if (view != null)
        {
            // Popup location is computed from the new view before listeners are added, so
            // popupLocationInfo is current even if no layout pass follows.
            popupmanager.updateFromView(view);
            // Only a weak reference is kept, so this client does not keep the view alive.
            popupmanager.contentViewRef = new WeakReference<>(view);
            view.addOnAttachStateChangeListener(popupmanager);
            view.getViewTreeObserver().addOnGlobalLayoutListener(popupmanager);
        } else
        {
            // Without a view, popups stay off until setViewForPopups is called again with a usable
            // view.
            GamesLog.logger.log("PopupManager", "No content view usable to display popups. Popups will not be displayed in response to this client's calls. Use setViewForPopups() to set your content view.");
        }
    }

    @Override
    public void onConnectionInfo(ConnectionInfo connectionInfo)
    {
        // Only the error code of the ConnectionInfo is kept.
        this.connectionInfo = connectionInfo.errorCode;
        // The connection time is recorded and any pending welcome popup is forgotten.
        connectTimestamp = System.currentTimeMillis();
        showWelcomePopup = false;
    }

    /**
     * Validates the requested OAuth scopes and returns an adjusted copy, so the caller's set is
     * never modified. For example, {games, games_lite} becomes {games}, {games_lite} stays as it
     * is, and an empty set fails the argument check.
     */
    @Override
    public Set adjustScopes(Set set)
    {
        //noinspection unchecked
        Set set1 = new HashSet(set);
        boolean flag = set.contains(Games.SCOPE_GAMES);
        boolean flag1 = set.contains(Games.SCOPE_GAMES_LITE);
        // With the first-party scope only the full games scope is rejected; first-party together
        // with games_lite passes and is returned unchanged.
        if (set.contains(Games.SCOPE_GAMES_FIRSTPARTY))
        {
            AppUtils.checkArgumentFormatted(!flag, "Cannot have both %s and %s!", new Object[]{"https://www.googleapis.com/auth/games", "https://www.googleapis.com/auth/games.firstparty"});
        } else
        {
            // Without the first-party scope, at least one of games or games_lite must be present.
            AppUtils.checkArgumentFormatted(flag || flag1, "Games APIs requires %s function.", new Object[]{"https://www.googleapis.com/auth/games_lite"});
            // When both are requested, the lite scope is dropped because the full scope is also
            // present.
            if (flag1 && flag)
                set1.remove(Games.SCOPE_GAMES_LITE);
        }
        return set1;
    }

    @Override
    public void disconnect()
    {
        // The flag is cleared even when the client is not connected.
        showWelcomePopup = false;
        if (isConnected())
        {
            try
            {
                GamesService service = (GamesService) getService();
                ServiceTransactor transactor = (GamesServiceProxy) service;
                // The same no-argument transaction as notifyServiceDisconnect is sent first, then
                // the listener handle is released, and finally the session id is sent under its
                // own transaction.
                transactor.transactThrows(5006, transactor.obtainAndWriteInterfaceToken());
                ConnectionHandle connectionhandle = listeners.listenerRef.get();
                if (connectionhandle != null)
                    connectionhandle.release();
                long sessionId = this.sessionId;
                Parcel parcel = transactor.obtainAndWriteInterfaceToken();
                parcel.writeLong(sessionId);
                transactor.transactThrows(5001, parcel);
            }
            catch (RemoteException remoteexception)
            {
                // A RemoteException in any of the three steps skips the rest of them but is only
                // logged, so the base disconnect below still runs.
                GamesLog.log("GamesClientImpl", "Failed to notify client disconnect.");
            }
        }
        // Runs on every path, connected or not.
        super.disconnect();
    }

    @Override
    public void onConnectedService(IInterface iinterface)
    {
        // A pending welcome popup is dismissed once the service connects, and the flag is reset.
        connectedTimestamp = System.currentTimeMillis();
        if (showWelcomePopup)
        {
            popupManager.dismiss();
            showWelcomePopup = false;
        }
        Games.GamesOptions gamesOptions = options;
        // A headless client or one with popups disabled registers no popup callback with the
        // service.
        if (!gamesOptions.isHeadless && !gamesOptions.popupsDisabled)
            try
            {
                // The stub gives the service access to the same popupLocationInfo the popup
                // manager updates, tagged with this client's session id.
                PopupBinder popupBinder = new PopupBinder(popupManager.popupLocationInfo);
                ClientCallbackStub callbackStub = new ClientCallbackStub(popupBinder);
                long sessionId = this.sessionId;
                // Uses the interface passed in rather than calling getService.
                ServiceTransactor transactor = (GamesServiceProxy) iinterface;
                Parcel obtain = transactor.obtainAndWriteInterfaceToken();
                ParcelHelper.writeStrongInterface(obtain, callbackStub);
                obtain.writeLong(sessionId);
                transactor.transactThrows(15501, obtain);
            }
            catch (RemoteException remoteexception)
            {
                logServiceDied(remoteexception);
            }
    }

    @Override
    public void connect(GmsClientCallbacks.ConnectionProgressCallbacks callbacks)
    {
        // Null callbacks are rejected before any state changes.
        AppUtils.requireNonNullWithMessage(callbacks, "Connection progress callbacks cannot be null.");
        connectionProgressCallbacks = callbacks;
        // Stores the callbacks first, because the state change that follows drives the base
        // class's connection process.
        setState(2, null);
    }

    public final void loadAchievements(ResultHolder<Achievements.LoadResult> holder, boolean forceReload) throws RemoteException
    {
        try
        {
            // The result arrives through AchievementsLoadedCallback; the forceReload flag is
            // written right after the callback.
            GamesService service = (GamesService) getService();
            AchievementsLoadedCallback callback = new AchievementsLoadedCallback(holder);
            ServiceTransactor transactor = (GamesServiceProxy) service;
            Parcel parcel = transactor.obtainAndWriteInterfaceToken();
            ParcelHelper.writeStrongInterface(parcel, callback);
            ParcelHelper.writeBoolean(parcel, forceReload);
            transactor.transactThrows(6001, parcel);
        }
        catch (SecurityException securityexception)
        {
            // Only a SecurityException is mapped to a status 4 result; a RemoteException
            // propagates to the caller.
            deliverSignInRequired(holder);
        }
    }

    public final void updateAchievement(ResultHolder<Achievements.UpdateResult> holder, String achievementId) throws RemoteException
    {
        // A null holder is allowed and leads to a null callback being written, because
        // HolderCallback rejects null holders.
        StatusCallback statusCallback = holder == null ? null : new StatusCallback(holder);
        try
        {
            GamesService service = (GamesService) getService();
            IBinder windowToken = popupManager.popupLocationInfo.windowToken;
            // The popup window token and location bundle are read at call time, so a later
            // setViewForPopups does not affect requests already sent.
            Bundle bundle = popupManager.popupLocationInfo.toBundle();
            ServiceTransactor transactor = (GamesServiceProxy) service;
            Parcel parcel = transactor.obtainAndWriteInterfaceToken();
            // Parcel order is callback, achievement id, window token, location bundle.
            ParcelHelper.writeStrongInterface(parcel, statusCallback);
            parcel.writeString(achievementId);
            parcel.writeStrongBinder(windowToken);
            ParcelHelper.writeParcelable(parcel, bundle);
            transactor.transactThrows(5024, parcel);
        }
        catch (SecurityException securityexception)
        {
            deliverSignInRequired(holder);
        }
    }

    public final void updateAchievementSteps(ResultHolder<Achievements.UpdateResult> holder, String achievementId, int steps) throws RemoteException
    {
        // Same as updateAchievement, with the step count written between the id and the window
        // token.
        StatusCallback statusCallback = holder == null ? null : new StatusCallback(holder);
        try
        {
            GamesService service = (GamesService) getService();
            IBinder windowToken = popupManager.popupLocationInfo.windowToken;
            Bundle bundle = popupManager.popupLocationInfo.toBundle();
            ServiceTransactor transactor = (GamesServiceProxy) service;
            Parcel parcel = transactor.obtainAndWriteInterfaceToken();
            ParcelHelper.writeStrongInterface(parcel, statusCallback);
            parcel.writeString(achievementId);
            parcel.writeInt(steps);
            parcel.writeStrongBinder(windowToken);
            ParcelHelper.writeParcelable(parcel, bundle);
            transactor.transactThrows(5025, parcel);
        }
        catch (SecurityException securityexception)
        {
            deliverSignInRequired(holder);
        }
    }

    @Override
    public void connect(GmsClientCallbacks.SignOutCallbacks callbacks)
    {
        try
        {
            // Sign-out results reach the callbacks through SignOutStatusHolder.
            signOut(new SignOutStatusHolder(callbacks));
        }
        catch (RemoteException remoteexception)
        {
            ((ErrorCallback) callbacks).onError();
        }
    }

    public final void openSnapshot(ResultHolder<Snapshots.OpenResult> holder, String name, boolean createIfMissing, int conflictPolicy) throws RemoteException
    {
        try
        {
            // Parcel order is callback, snapshot name, create flag, conflict policy int; the
            // result comes back as an OpenResult through SnapshotCallback.
            GamesService service = (GamesService) getService();
            SnapshotCallback callback = new SnapshotCallback(holder);
            ServiceTransactor transactor = (GamesServiceProxy) service;
            Parcel parcel = transactor.obtainAndWriteInterfaceToken();
            ParcelHelper.writeStrongInterface(parcel, callback);
            parcel.writeString(name);
            ParcelHelper.writeBoolean(parcel, createIfMissing);
            parcel.writeInt(conflictPolicy);
            transactor.transactThrows(15001, parcel);
        }
        catch (SecurityException securityexception)
        {
            deliverSignInRequired(holder);
        }
    }

    public final void commitSnapshot(ResultHolder<Snapshots.CommitResult> holder, Snapshot snapshot, SnapshotMetadataChange metadataChange) throws RemoteException
    {
        // The casts require the concrete SnapshotImpl, SnapshotContentsImpl and
        // SnapshotMetadataChangeEntity types; other implementations fail with ClassCastException.
        SnapshotImpl snapshotImpl = (SnapshotImpl) snapshot;
        SnapshotContentsImpl snapshotContents = (SnapshotContentsImpl) snapshotImpl.getSnapshotContents();
        // Committing contents that are already closed fails the state check before anything is
        // sent.
        AppUtils.checkState(!snapshotContents.isClosed(), "Snapshot already closed");
        SnapshotMetadataChangeEntity change = (SnapshotMetadataChangeEntity) metadataChange;
        BitmapTeleporter teleporter = change.coverImageTeleporter;
        if (teleporter != null)
        {
            // A cover image teleporter is given the app's cache directory as its field e; a null
            // cache directory throws before the contents are detached.
            File cacheDir = context.getCacheDir();
            if (cacheDir == null)
                throw new NullPointerException("Cannot set null temp directory");
            teleporter.e = cacheDir;
        }
        Contents contents = snapshotContents.contents;
        // Ownership of the Contents passes to this request. The field is cleared before the
        // transaction, so it stays cleared even if the call below throws.
        snapshotContents.contents = null;
        try
        {
            GamesService service = (GamesService) getService();
            SnapshotCommittedCallback callback = new SnapshotCommittedCallback(holder);
            // The snapshot is identified to the service by the id from its metadata.
            String snapshotId = snapshotImpl.metadata.snapshotId;
            ServiceTransactor transactor = (GamesServiceProxy) service;
            Parcel parcel = transactor.obtainAndWriteInterfaceToken();
            ParcelHelper.writeStrongInterface(parcel, callback);
            parcel.writeString(snapshotId);
            ParcelHelper.writeParcelable(parcel, change);
            ParcelHelper.writeParcelable(parcel, contents);
            transactor.transactThrows(12007, parcel);
        }
        catch (SecurityException securityexception)
        {
            deliverSignInRequired(holder);
        }
    }

    public final void resolveSnapshotConflict(ResultHolder<Snapshots.OpenResult> holder, String conflictId, String snapshotId, SnapshotMetadataChange metadataChange, SnapshotContents snapshotContents) throws RemoteException
    {
        // The same ownership hand-off as in commitSnapshot: the contents must be open and are
        // detached before sending.
        SnapshotContentsImpl contentsImpl = (SnapshotContentsImpl) snapshotContents;
        AppUtils.checkState(!contentsImpl.isClosed(), "SnapshotContents already closed");
        SnapshotMetadataChangeEntity change = (SnapshotMetadataChangeEntity) metadataChange;
        BitmapTeleporter teleporter = change.coverImageTeleporter;
        if (teleporter != null)
        {
            File cacheDir = context.getCacheDir();
            if (cacheDir == null)
                throw new NullPointerException("Cannot set null temp directory");
            teleporter.e = cacheDir;
        }
        Contents contents = contentsImpl.contents;
        contentsImpl.contents = null;
        try
        {
            GamesService service = (GamesService) getService();
            SnapshotCallback callback = new SnapshotCallback(holder);
            ServiceTransactor transactor = (GamesServiceProxy) service;
            Parcel parcel = transactor.obtainAndWriteInterfaceToken();
            ParcelHelper.writeStrongInterface(parcel, callback);
            // Parcel order is callback, conflict id, snapshot id, metadata change, contents; the
            // result is a fresh OpenResult through SnapshotCallback.
            parcel.writeString(conflictId);
            parcel.writeString(snapshotId);
            ParcelHelper.writeParcelable(parcel, change);
            ParcelHelper.writeParcelable(parcel, contents);
            transactor.transactThrows(12033, parcel);
        }
        catch (SecurityException securityexception)
        {
            deliverSignInRequired(holder);
        }
    }

    @Override
    public void onPostInitHandler(int i, IBinder ibinder, Bundle bundle, int i1)
    {
        // The bundle is read only for status 0. The class loader is set first so that the
        // parcelable player and game entries can be unmarshalled.
        if (i == 0 && bundle != null)
        {
            bundle.setClassLoader(GamesClientImpl.class.getClassLoader());
            showWelcomePopup = bundle.getBoolean("show_welcome_popup");
            boolean flag = showWelcomePopup;
            PlayerEntity playerentity = (PlayerEntity) bundle.getParcelable("com.google.android.gms.games.current_player");
            GameEntity gameentity = (GameEntity) bundle.getParcelable("com.google.android.gms.games.current_game");
        }
        // The callback is posted on every path, with what 1, arg1 taken from i1, arg2 -1 and the
        // status, binder and bundle in the payload.
        Handler handler1 = handler;
        Handler handler2 = handler;
        GmsClientCallbacks.PostInitCallback callback = new GmsClientCallbacks.PostInitCallback(i, ibinder, bundle);
        handler1.sendMessage(handler2.obtainMessage(1, i1, -1, callback));
    }

    @Override
    public IInterface asInterface(IBinder ibinder)
    {
        // A null binder gives a null interface.
        if (ibinder == null)
            return null;
        // The descriptor must match getServiceInterfaceDescriptor. An in-process implementation is
        // returned directly; otherwise the binder is wrapped in a proxy that marshals calls.
        IInterface iinterface = ibinder.queryLocalInterface("com.google.android.gms.games.internal.IGamesService");
        if (iinterface instanceof GamesService)
            return (GamesService) iinterface;
        else
            return new GamesServiceProxy(ibinder);
    }

    @Override
    public int getMinApkVersion()
    {
        return 12451000;
    }

    @Override
    public boolean requiresSignIn()
    {
        return true;
    }

    @Override
    public String getServiceInterfaceDescriptor()
    {
        // The same descriptor string that asInterface queries for and that every proxy writes as
        // its interface token.
        return "com.google.android.gms.games.internal.IGamesService";
    }

    @Override
    public String getStartServiceAction()
    {
        return "com.google.android.gms.games.service.START";
    }

    /**
     * Base for callbacks that carry results into a ResultHolder.
     */
    static class HolderCallback<T> extends BaseCallback
    {

        public final ResultHolder<T> holder;

        public HolderCallback(ResultHolder<T> resultholder)
        {
            // Rejects a null holder, which is why the achievement update methods only build a
            // callback when a holder is given.
            AppUtils.requireNonNullWithMessage(resultholder, "Holder must not be null");
            holder = resultholder;
        }
    }

    /**
     * Commit result whose status comes from the DataHolder.
     */
    static final class SnapshotsMetadataResult extends DataHolderResult
        implements Snapshots.CommitResult
    {

        public SnapshotsMetadataResult(DataHolder dataholder)
        {
            super(dataholder);
            DataBuffer databuffer = new DataBuffer(dataholder);
            try
            {
                // The first metadata row, when present, is wrapped; the buffer is released in
                // finally, so this happens even if reading the row throws.
                if (databuffer.getCount() > 0)
                    new SnapshotMetadata((DataBufferRow) databuffer.get(0));
            }
            finally
            {
                databuffer.release();
            }
        }
    }

    /**
     * Open result that splits the DataHolder rows into a current snapshot and an optional
     * conflicting snapshot.
     */
    private static final class SnapshotResult extends DataHolderResult
        implements Snapshots.OpenResult
    {

        public final Snapshot currentSnapshot;
        public final Snapshot conflictSnapshot;
        public final String snapshotName;

        public SnapshotResult(DataHolder dataholder, String s, Contents contents, Contents contents1, Contents contents2)
        {
            super(dataholder);
            DataBuffer databuffer = new DataBuffer(dataholder);
            try
            {
                // Zero rows give no snapshots at all, while the status still comes from the
                // DataHolder.
                if (databuffer.getCount() == 0)
                {
                    currentSnapshot = null;
                    conflictSnapshot = null;
                } else
                if (databuffer.getCount() == 1)
                {
                    boolean flag;
                    // A single row is accepted only when the holder's f is not 4004; otherwise the
                    // state check fails.
                    if (dataholder.f != 4004)
                        flag = true;
                    else
                        flag = false;
                    AppUtils.checkStateEnabled(flag);
                    SnapshotMetadata snapshotmetadata = new SnapshotMetadata((DataBufferRow) databuffer.get(0));
                    currentSnapshot = new SnapshotImpl(snapshotmetadata, new SnapshotContentsImpl(contents));
                    conflictSnapshot = null;
                } else
                {
                    // Two or more rows: row 0 becomes the current snapshot with the first contents
                    // and row 1 the conflicting one with the second; any further rows are ignored.
                    // A result from onSnapshotOpened passes null second contents.
                    SnapshotMetadata snapshotmetadata1 = new SnapshotMetadata((DataBufferRow) databuffer.get(0));
                    currentSnapshot = new SnapshotImpl(snapshotmetadata1, new SnapshotContentsImpl(contents));
                    SnapshotMetadata snapshotmetadata2 = new SnapshotMetadata((DataBufferRow) databuffer.get(1));
                    conflictSnapshot = new SnapshotImpl(snapshotmetadata2, new SnapshotContentsImpl(contents1));
                }
            }
            finally
            {
                databuffer.release();
            }
            // Null when the result comes from onSnapshotOpened.
            snapshotName = s;
            SnapshotContentsImpl snapshotcontentsimpl = new SnapshotContentsImpl(contents2);
        }

        @Override
        public final Snapshot getConflictingSnapshot()
        {
            return conflictSnapshot;
        }

        @Override
        public final String getSnapshotName()
        {
            return snapshotName;
        }

        @Override
        public final Snapshot getSnapshot()
        {
            return currentSnapshot;
        }
    }

    /**
     * Achievement update result built only from a status code.
     */
    private static final class StatusResult
        implements Achievements.UpdateResult
    {

        public final Status status;

        public StatusResult(int i, String s)
        {
            // The status is derived from the integer code alone; the string argument is not kept.
            status = CommonStatusCodes.toStatus(i);
        }

        @Override
        public final Status getStatus()
        {
            return status;
        }
    }

    /**
     * Load result that exposes the DataHolder rows through a PlayerBuffer over the same holder.
     */
    static final class PlayerBufferResult extends DataHolderResult
        implements Achievements.LoadResult
    {

        public final PlayerBuffer buffer;

        public PlayerBufferResult(DataHolder dataholder)
        {
            super(dataholder);
            // The buffer shares the DataHolder that the base class also holds.
            buffer = new PlayerBuffer(dataholder);
        }

        @Override
        public final PlayerBuffer getBuffer()
        {
            return buffer;
        }
    }

    /**
     * Common base that turns a DataHolder into a result whose status is derived from the holder's
     * f field.
     */
    private static class DataHolderResult extends DataBufferResult
    {

        public DataHolderResult(DataHolder dataholder)
        {
            super(dataholder, CommonStatusCodes.toStatus(dataholder.f));
        }
    }

    /**
     * Routes both open outcomes into a SnapshotResult for the same holder.
     */
    private static final class SnapshotCallback extends HolderCallback<Snapshots.OpenResult>
    {

        public SnapshotCallback(ResultHolder<Snapshots.OpenResult> resultholder)
        {
            super(resultholder);
        }

        @Override
        public final void onSnapshotOpened(DataHolder dataholder, Contents contents)
        {
            // A plain open passes no name and only the current contents.
            SnapshotResult snapshotresult = new SnapshotResult(dataholder, null, contents, null, null);
            holder.setResult(snapshotresult);
        }

        @Override
        public final void onSnapshotConflict(DataHolder dataholder, String s, Contents contents, Contents contents1, Contents contents2)
        {
            // A conflict passes the conflict id string and all three contents objects.
            SnapshotResult snapshotresult = new SnapshotResult(dataholder, s, contents, contents1, contents2);
            holder.setResult(snapshotresult);
        }
    }

    /**
     * Wraps update callbacks for achievements.
     */
    private static final class StatusCallback extends HolderCallback<Achievements.UpdateResult>
    {

        public StatusCallback(ResultHolder<Achievements.UpdateResult> resultholder)
        {
            super(resultholder);
        }

        @Override
        public final void onAchievementUpdated(int i, String s)
        {
            // The service's status code and string become a StatusResult, which is set on the
            // holder.
            StatusResult statusresult = new StatusResult(i, s);
            holder.setResult(statusresult);
        }
    }

}
