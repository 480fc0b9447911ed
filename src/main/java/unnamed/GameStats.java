package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;

/**
 * The play counts of one game, per level (1 to 3) and game type. For storage the three level
 * counts of one game type are packed into one int, 10 bits per level with level 1 lowest, so a
 * count is kept up to 1023.
 */
public class GameStats {

    public static final int SCORE_BITS = 10;
    public static final int SCORE_MASK = (1 << SCORE_BITS) - 1;

    public final int gameId;
    /** counts[level - 1][game type ordinal] */
    public final int[][] counts;

    public GameStats(int gameId) {
        this.gameId = gameId;
        counts = new int[3][GameData.GameType.values().length];
    }

    /** A copy of last's counts (none when last is null) under gameId. */
    public GameStats(int gameId, GameStats last) {
        this(gameId);
        if (last != null) {
            for (int i = 0; i < counts.length; i++) {
                System.arraycopy(last.counts[i], 0, counts[i], 0, counts[i].length);
            }
        }
    }

    public int getScore(int level, GameData.GameType type) {
        return counts[level - 1][type.ordinal()];
    }

    /** The three level counts of type packed as packScore packs them, the form addSample takes. */
    public int countFor(GameData.GameType type) {
        int bits = 0;
        for (int level = 1; level <= counts.length; level++) {
            bits = packScore(bits, getScore(level, type), level);
        }
        return bits;
    }

    /**
     * Takes the three level counts of one game type from bits packed as packScore packs them,
     * the form in which buildProgressList stores a game's counts as word progress.
     */
    public void addSample(int typeOrdinal, int bits) {
        for (int level = 1; level <= counts.length; level++) {
            counts[level - 1][typeOrdinal] = (bits >> (SCORE_BITS * (level - 1))) & SCORE_MASK;
        }
    }

    public boolean differsFrom(GameStats other) {
        return !Arrays.deepEquals(counts, other.counts);
    }

    /** Built from the hash of each level's counts, so equal counts give equal hashes. */
    @Override
    public int hashCode() {
        int[] levelHashes = new int[counts.length];
        for (int i = 0; i < counts.length; i++) {
            levelHashes[i] = Arrays.hashCode(counts[i]);
        }
        return Arrays.hashCode(levelHashes);
    }

    /** The number of game types played at level (1 to 3). */
    public int getCountForLevel(int level) {
        int played = 0;
        for (GameData.GameType type : GameData.GameType.values()) {
            if (type != GameData.GameType.GAMETYPE_INVALID && getScore(level, type) > 0) played++;
        }
        return played;
    }

    public GameStats copy() {
        return new GameStats(gameId, this);
    }

    /** Keeps the larger of the two counts of each level and game type. */
    public void mergeFrom(GameStats other) {
        for (int i = 0; i < counts.length; i++) {
            for (int t = 0; t < counts[i].length; t++) {
                counts[i][t] = Math.max(counts[i][t], other.counts[i][t]);
            }
        }
    }

    /** Saved as [gameId, then the packed level counts of each game type by ordinal]. */
    public JSONArray toJson() {
        JSONArray arr = new JSONArray();
        arr.put(gameId);
        for (int t = 0; t < counts[0].length; t++) {
            int bits = 0;
            for (int level = 1; level <= counts.length; level++) {
                bits = packScore(bits, counts[level - 1][t], level);
            }
            arr.put(bits);
        }
        return arr;
    }

    /** Reads the form toJson writes; game types missing at the end count zero. */
    public GameStats(JSONArray arr) throws JSONException {
        this(arr.getInt(0));
        for (int t = 0; t < counts[0].length && t + 1 < arr.length(); t++) {
            addSample(t, arr.getInt(t + 1));
        }
    }

    /**
     * Returns bits with the slot of level replaced by value, clamped to 0..1023. For example,
     * packScore(0, 5, 2) gives 5 << 10 = 5120.
     */
    public static int packScore(int bits, int value, int level) {
        int shift = SCORE_BITS * (level - 1);
        int clamped = Math.max(0, Math.min(SCORE_MASK, value));
        return (bits & ~(SCORE_MASK << shift)) | (clamped << shift);
    }

    /** The value in the slot of level of bits packed as packScore packs them. */
    public static int levelOf(int bits, int level) {
        return (bits >> (SCORE_BITS * (level - 1))) & SCORE_MASK;
    }
}
