package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * One Play Games achievement, kept locally: progress counts towards target, and steps is the
 * percentage of it that the games service already holds. An incremental achievement is sent as
 * increments of that percentage; the others are unlocked once they are unlockable.
 */
public class Achievement {

    public final String id;
    public int categoryId;
    public int level;
    public int progress;
    public int target;
    public int steps;
    public boolean unlocked;

    public Achievement(String id) {
        this.id = id;
    }

    public void setProgress(int progress, int target) {
        this.progress = progress;
        this.target = target;
    }

    public void addProgress(int amount) {
        progress += amount;
    }

    public int getSteps() {
        return steps;
    }

    public boolean isIncremental() {
        return false;
    }

    /** True once the target is reached and the achievement is not unlocked yet. */
    public boolean isUnlockable() {
        return !unlocked && target > 0 && progress >= target;
    }

    /** One level of a category: progress counts the game types played in its games. */
    public static class CategoryAchievement extends Achievement {
        public CategoryAchievement(String id) {
            super(id);
        }

        @Override
        public boolean isIncremental() {
            return true;
        }
    }

    /** Reached when every game type has been played at its level. */
    public static class GameTypeAchievement extends Achievement {
        /** The ordinals of the game types played. */
        public final Set<Integer> gameTypes = new HashSet<>();

        public GameTypeAchievement(String id) {
            super(id);
            // every game type but GAMETYPE_INVALID
            target = GameData.GameType.values().length - 1;
        }

        public void addGameType(GameData.GameType gameType) {
            gameTypes.add(gameType.ordinal());
            progress = gameTypes.size();
        }
    }

    /** Reached when the number of words learned in every game type reaches target. */
    public static class WordCountAchievement extends Achievement {
        public WordCountAchievement(String id) {
            super(id);
        }

        @Override
        public boolean isIncremental() {
            return true;
        }
    }
}
