package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Play Games sign-in helper (GameHelper). No games service is reached: its
 * client never connects, so every sign-in attempt ends in onSignInFailed2 and the user stays
 * signed out.
 */
public class GameServiceAdapter {

    public interface Listener {
        void onSignInFailed2();
        void onSignInSucceeded2();
    }

    public final Context appContext;
    /** Bit mask of the requested clients; bit 1 is the games client. */
    public final int requestedClients;
    public final GoogleApiClient apiClient;
    public Object clientBuilder = null;
    public GamesApi.Options gamesApiOptions;
    public boolean autoStart;
    public boolean debugLogEnabled;
    public boolean signInCancelled;
    public boolean connectOnStart;
    public boolean connecting;
    public boolean userInitiatedSignIn;
    public ConnectionResult connectionResult;
    public Listener listener;

    public GameServiceAdapter(Activity activity, int requestedClients) {
        appContext = activity.getApplicationContext();
        this.requestedClients = requestedClients;
        apiClient = new SignedOutClient();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public GoogleApiClient getClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    /** The connection fails at once: there is no games service to sign in to. */
    public void connect() {
        connectionResult = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
        connecting = false;
        notifyListener(false);
    }

    /** No resolution can be started without the service, so the failure is reported. */
    public void resolveConnectionResult() {
        connecting = false;
        notifyListener(false);
    }

    /** The screen started: a sign-in that the user asked for before is tried again. */
    public void onStart(Activity activity) {
        if (connectOnStart) {
            connect();
        }
    }

    public void onStop() {
        apiClient.disconnect();
    }

    /** No sign-in resolution is ever started, so no activity result belongs to the helper. */
    public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        return false;
    }

    public void notifyListener(boolean success) {
        if (listener == null) return;
        if (success) listener.onSignInSucceeded2();
        else listener.onSignInFailed2();
    }

    public void logDebug(String message) {
        if (debugLogEnabled) Log.d("GameHelper", message);
    }

    public void logWarn(String message) {
        Log.w("GameHelper", message);
    }

    public void logError(String message) {
        Log.e("GameHelper", message);
    }

    /** A client that is never connected; its calls answer "sign in required". */
    public static class SignedOutClient extends GoogleApiClient {
        @Override public boolean hasConnectedApi(Api<?> api) { return false; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return blockingConnect(); }
        @Override public void connect() { }
        @Override public ConnectionResult blockingConnect() { return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED); }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return blockingConnect(); }
        @Override public void disconnect() { }
        @Override public void reconnect() { }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() {
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public boolean isConnected() { return false; }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return false; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        /** Results of the stand-in's calls are delivered on the main thread. */
        @Override public Looper getLooper() { return Looper.getMainLooper(); }
    }
}
