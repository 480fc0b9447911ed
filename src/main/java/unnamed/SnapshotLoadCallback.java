package unnamed;

import com.google.android.gms.common.api.ResultCallback;

/**
 * Receives the player's achievements from the games service after sign-in. On success the local
 * achievements take over the unlocked state and steps that the service holds, the achievement
 * manager becomes ready and its pass runs; otherwise the manager's loading is finished.
 */
public class SnapshotLoadCallback implements ResultCallback<AchievementsApiImpl.LoadResult> {

    public final GamesSignInManager owner;
    public final AchievementManager achievements;

    public SnapshotLoadCallback(GamesSignInManager owner, AchievementManager achievements) {
        this.owner = owner;
        this.achievements = achievements;
    }

    @Override
    public void onResult(AchievementsApiImpl.LoadResult result) {
        if (!result.getStatus().isSuccess()) {
            achievements.finishLoading();
            return;
        }
        for (Achievement remote : result.getAchievements()) {
            Achievement local = achievements.achievementsById.get(remote.id);
            if (local != null) {
                local.unlocked = remote.unlocked;
                local.steps = remote.steps;
            }
        }
        achievements.ready = true;
        achievements.updateAchievements();
        if (owner.isSignedIn()) achievements.submitPendingAchievements();
    }
}
