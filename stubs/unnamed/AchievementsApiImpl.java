package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Games achievements client. No games service is reached: a load answers
 * an unsuccessful status with no achievements, and unlocks and increments are dropped.
 */
public class AchievementsApiImpl {

    /** The achievements the service holds for the player, as the app's Achievement objects. */
    public interface LoadResult extends Result {
        List<Achievement> getAchievements();
    }

    public PendingResult<LoadResult> load(GoogleApiClient client, boolean forceReload) {
        final Status status = GamesApi.signInRequired();
        LoadResult result = new LoadResult() {
            @Override public Status getStatus() { return status; }
            @Override public List<Achievement> getAchievements() { return new ArrayList<>(); }
        };
        return PendingResults.immediateFailedResult(result, client);
    }

    /** The games app's achievements screen; without the games app no activity answers it. */
    public android.content.Intent getAchievementsIntent(GoogleApiClient client) {
        return new android.content.Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient client, String id) {
    }

    public void increment(GoogleApiClient client, String id, int steps) {
    }
}
