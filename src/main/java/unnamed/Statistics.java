package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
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
    /** Play time and counts of the review lessons (categories from 16900) and of the others. */
    public final Tracker gameTracker;
    public final Tracker vocabTracker;

    /** The statistics screen's figures, once loaded; loader is the load under way. */
    public Summary summary;
    public boolean loaded, loading;
    public Loader loader;
    public WeakReference<Listener> listener;
    /** A saved counter drops the summary, so the next opening loads afresh. */
    public final SharedPreferences.OnSharedPreferenceChangeListener changed = (store, key) -> loaded = false;

    /** Hears the end of a load. */
    public interface Listener {
        void onStatisticsLoaded(Summary summary);

        void onStatisticsError(Exception error);
    }

    public Statistics(Context context) {
        sessionCounters = new SessionCounters(context.getSharedPreferences("Statistics", Context.MODE_PRIVATE));
        gameStats = Stats.read(Stats.StatType.GST_DEFAULT, sessionCounters.store);
        reviewStats = Stats.read(Stats.StatType.GST_REVIEW, sessionCounters.store);
        gameTracker = new Tracker("review", sessionCounters.store);
        vocabTracker = new Tracker("words", sessionCounters.store);
        sessionCounters.store.registerOnSharedPreferenceChangeListener(changed);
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

    /**
     * Times the play of one kind of lesson and counts its rounds and words. resume starts the
     * clock and pause adds the running time to elapsed; GameActivity adds elapsed to totalTime at
     * the end of a round and saves the totals under the tracker's name.
     */
    public static final class Tracker {
        public final String name;
        public final SharedPreferences store;
        public GameData.GameType gameType = GameData.GameType.GAMETYPE_INVALID;
        /** When the clock was started, 0 while it stands. */
        public long startTime;
        public long elapsed;
        public long totalTime;
        public int rounds;
        public int words;

        public Tracker(String name, SharedPreferences store) {
            this.name = name;
            this.store = store;
            totalTime = store.getLong(name + "_time", 0L);
            rounds = store.getInt(name + "_rounds", 0);
            words = store.getInt(name + "_words", 0);
        }

        public void setGameType(GameData.GameType gameType) {
            this.gameType = gameType;
        }

        public void resume() {
            if (startTime == 0L) startTime = System.currentTimeMillis();
        }

        public void pause() {
            if (startTime != 0L) {
                elapsed += System.currentTimeMillis() - startTime;
                startTime = 0L;
            }
        }

        public void saveTime() {
            store.edit().putLong(name + "_time", totalTime).apply();
        }

        public void saveCounters() {
            store.edit().putInt(name + "_rounds", rounds).putInt(name + "_words", words).apply();
        }

        /** Sends the totals to analytics: the game type of the round and the minutes played. */
        public void report() {
            AnalyticsTracker tracker = AppUtils.analyticsTracker;
            if (tracker != null) {
                AnalyticsEventBuilder event = new AnalyticsEventBuilder();
                event.set("&ec", "user-stats");
                event.set("&ea", name + "-" + gameType.ordinal());
                event.set("&el", Long.toString(totalTime / 60000L));
                tracker.send(event.build());
            }
        }
    }

    /**
     * The figures of the statistics screen. The skill rings r, l, w and t are reading, listening,
     * writing and all tested games: each counts the word results answered right in its game types
     * against the others (not yet answered right).
     */
    public static final class Summary {
        public int rightAnswers, wrongAnswers;
        public int answeredWords, totalWords;
        public long averageDuration, totalDuration;
        public int completedLevelsB, completedLevelsI, completedLevelsA;
        public int failedWords, notReviewedWords, totalReviews;
        public long reviewDuration;
        public int skillsRight, skillsRightOther, skillsLeft, skillsLeftOther;
        public int skillsWrong, skillsWrongOther, skillsTotal, skillsTotalOther;
        public int learnedWords;
    }

    /**
     * Builds the summary in the background from what the lessons record: the answer and
     * learned-word counters, the play time trackers, the completed levels and the word progress.
     */
    public static final class Loader extends AsyncTask2<Summary, Void, Summary> {
        public static final GameData.GameType[] READING = {GameData.GameType.GAMETYPE_FIND_IMAGE,
                GameData.GameType.GAMETYPE_CHOOSE_WORD, GameData.GameType.GAMETYPE_MATCH_WORDS};
        public static final GameData.GameType[] LISTENING = {GameData.GameType.GAMETYPE_LISTEN_CHOOSE,
                GameData.GameType.GAMETYPE_LISTEN_WRITE};
        public static final GameData.GameType[] WRITING = {GameData.GameType.GAMETYPE_LISTEN_WRITE,
                GameData.GameType.GAMETYPE_WRITE_WORD};
        public static final GameData.GameType[] TESTED = {GameData.GameType.GAMETYPE_FIND_IMAGE,
                GameData.GameType.GAMETYPE_CHOOSE_WORD, GameData.GameType.GAMETYPE_LISTEN_CHOOSE,
                GameData.GameType.GAMETYPE_MATCH_WORDS, GameData.GameType.GAMETYPE_LISTEN_WRITE,
                GameData.GameType.GAMETYPE_WRITE_WORD};

        public final Statistics statistics;
        /** The word progress as it was when the loader was made, on the main thread. */
        public final SparseArray<WordProgress> progress;

        public Loader(Statistics statistics) {
            this.statistics = statistics;
            DeckCache model = AppComponents.getInstance().categoryLoader.model;
            this.progress = model == null ? null : model.cache.clone();
        }

        @Override
        public Summary doInBackground(Summary[] previous) {
            Summary s = new Summary();
            SessionCounters counters = statistics.sessionCounters;
            s.rightAnswers = counters.correctCount;
            s.wrongAnswers = counters.wrongCount;
            s.learnedWords = counters.learnedWords;

            Tracker words = statistics.vocabTracker;
            Tracker review = statistics.gameTracker;
            s.totalWords = words.words + review.words;
            s.totalDuration = words.totalTime + review.totalTime;
            int rounds = words.rounds + review.rounds;
            s.averageDuration = rounds == 0 ? 0L : s.totalDuration / rounds;
            s.totalReviews = review.rounds;
            s.reviewDuration = review.totalTime;

            LetterStatistics levels = AppComponents.getInstance().letterStatistics;
            s.completedLevelsB = levels.getLetterCount(1);
            s.completedLevelsI = levels.getLetterCount(2);
            s.completedLevelsA = levels.getLetterCount(3);

            int count = progress == null ? 0 : progress.size();
            s.answeredWords = count;
            for (int i = 0; i < count; i++) {
                WordProgress word = progress.valueAt(i);
                boolean failed = false, open = false;
                for (GameData.GameType type : TESTED) {
                    WordProgress.WordStatus status = word.getStatus(type);
                    failed |= status == WordProgress.WordStatus.WSL_WRONG;
                    open |= status == WordProgress.WordStatus.WSL_NONE;
                }
                if (failed) s.failedWords++;
                if (open) s.notReviewedWords++;
                s.skillsRight += known(word, READING);
                s.skillsLeft += known(word, LISTENING);
                s.skillsWrong += known(word, WRITING);
                s.skillsTotal += known(word, TESTED);
            }
            s.skillsRightOther = count * READING.length - s.skillsRight;
            s.skillsLeftOther = count * LISTENING.length - s.skillsLeft;
            s.skillsWrongOther = count * WRITING.length - s.skillsWrong;
            s.skillsTotalOther = count * TESTED.length - s.skillsTotal;
            return s;
        }

        public static int known(WordProgress word, GameData.GameType[] types) {
            int known = 0;
            for (GameData.GameType type : types) {
                if (word.getStatus(type) == WordProgress.WordStatus.WSL_CORRECT) known++;
            }
            return known;
        }

        @Override
        public void onPostExecute(Summary summary) {
            statistics.summary = summary;
            statistics.loaded = true;
            statistics.loading = false;
            statistics.loader = null;
            Listener l = statistics.listener == null ? null : statistics.listener.get();
            if (l != null) l.onStatisticsLoaded(summary);
        }

        @Override
        public void onError(Exception e) {
            statistics.loading = false;
            statistics.loader = null;
            Listener l = statistics.listener == null ? null : statistics.listener.get();
            if (l != null) l.onStatisticsError(e);
        }
    }
}
