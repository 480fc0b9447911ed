package unnamed;

import android.view.View;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

/**
 * Stand-in for the Play Games entry point (Games): its achievements and snapshots clients, which
 * reach no games service and answer "sign in required".
 */
public final class GamesApi {

    public static final AchievementsApiImpl achievements = new AchievementsApiImpl();
    public static final SnapshotsApi snapshots = new SnapshotsApiImpl();

    /** The unsuccessful status every call of the stand-in answers with. */
    public static Status signInRequired() {
        return new Status(CommonStatusCodes.SIGN_IN_REQUIRED);
    }

    /** Popups have no service to come from, so no view is kept. */
    public static void setViewForPopups(GoogleApiClient client, View view) {
    }

    /** The signed-in player's account; the stand-in's client is never connected. */
    public static String getCurrentAccountName(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return "";
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(signInRequired());
    }

    /** The games client options; the stand-in has no client to pass them to. */
    public static final class Options {
        public Options(boolean showConnectingPopup, boolean retryingSignIn, int connectingPopupGravity,
                       boolean requireGooglePlus, int sdkVariant, String forceResolveAccountKey,
                       ArrayList proxyApis, boolean requestEmail, boolean requestIdToken,
                       boolean requestServerAuthCode, Object googleSignInAccount, Object serverClientId,
                       Object extras) {
        }
    }
}
