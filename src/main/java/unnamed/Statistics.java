package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;

/**
 * The user's play statistics. The session counters count the answers given in the games and the
 * words learned, and are kept in the "Statistics" preferences.
 */
public class Statistics {

    public final SessionCounters sessionCounters;
    /** The game and review statistics that the games snapshot carries, kept in the same preferences. */
    public Stats gameStats;
    public Stats reviewStats;

    public Statistics(Context context) {
        sessionCounters = new SessionCounters(context.getSharedPreferences("Statistics", Context.MODE_PRIVATE));
        gameStats = Stats.read(Stats.StatType.GST_DEFAULT, sessionCounters.store);
        reviewStats = Stats.read(Stats.StatType.GST_REVIEW, sessionCounters.store);
    }

    /** Keeps stats as the statistics of its type and writes them; null keeps the present ones. */
    public void save(Stats stats) {
        if (stats == null) return;
        if (stats.type == Stats.StatType.GST_REVIEW) reviewStats = stats;
        else gameStats = stats;
        sessionCounters.store.edit().putString(stats.type.name(), stats.toJson().toString()).apply();
    }

    /**
     * A row of counters of one kind, saved as a JSON array of numbers. Merging keeps the larger
     * count of each position.
     */
    public static final class Stats {
        public enum StatType { GST_DEFAULT, GST_REVIEW }

        public final StatType type;
        public int[] values;

        public Stats(StatType type, JSONArray arr) throws JSONException {
            this.type = type;
            values = new int[arr.length()];
            for (int i = 0; i < values.length; i++) values[i] = arr.getInt(i);
        }

        /** The stats of this type in store, or null when none are saved or they cannot be read. */
        public static Stats read(StatType type, SharedPreferences store) {
            String json = store.getString(type.name(), null);
            try {
                return json == null ? null : new Stats(type, new JSONArray(json));
            } catch (JSONException e) {
                return null;
            }
        }

        public JSONArray toJson() {
            JSONArray arr = new JSONArray();
            for (int value : values) arr.put(value);
            return arr;
        }

        public void merge(Stats other) {
            if (other == null) return;
            if (other.values.length > values.length) values = Arrays.copyOf(values, other.values.length);
            for (int i = 0; i < other.values.length; i++) values[i] = Math.max(values[i], other.values[i]);
        }
    }

    /**
     * Totals of right and wrong answers and of learned words. The fields are raised by the
     * callers; the save methods write them.
     */
    public static final class SessionCounters {
        public final SharedPreferences store;
        public int correctCount;
        public int wrongCount;
        public int learnedWords;

        public SessionCounters(SharedPreferences store) {
            this.store = store;
            correctCount = store.getInt("correct_answers", 0);
            wrongCount = store.getInt("wrong_answers", 0);
            learnedWords = store.getInt("learned_words", 0);
        }

        public void saveCorrect() {
            store.edit().putInt("correct_answers", correctCount).apply();
        }

        public void saveWrong() {
            store.edit().putInt("wrong_answers", wrongCount).apply();
        }

        public void save() {
            store.edit().putInt("correct_answers", correctCount).putInt("wrong_answers", wrongCount)
                    .putInt("learned_words", learnedWords).apply();
        }
    }
}
