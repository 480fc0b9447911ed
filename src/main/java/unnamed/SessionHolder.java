package unnamed;

/**
 * The lesson session: the sub-category being played, the game type it started with, how many
 * rounds (game types) have been played, and the current lesson. GameLSActivity starts lessons
 * through it and GameActivity reads the lesson back.
 */
public class SessionHolder {
    public DataListeners<?> lesson;
    /** The game type the session started with; the rounds follow GameData.SCREEN_ORDER from it. */
    public GameData.GameType gameType = GameData.GameType.GAMETYPE_VOCABULARY;
    public int categoryId = -1;
    /** The sub-category of the lesson. */
    public int scId = -1;
    /** The word the session focuses on (search, word notification), -1 for none. */
    public int wordId = -1;
    /** Rounds played of this sub-category. */
    public int position;
    public int attempts;
    /** How many words word mode skips after the current one. */
    public int offset;

    /**
     * Makes the lesson of the game type for the sub-category (null when the type has no lesson) and
     * makes it the current one. A word id other than -1 focuses the session on that word.
     */
    public DataListeners<?> startLesson(GameData.GameType type, int scId, int wordId) {
        this.scId = scId;
        if (wordId != -1) {
            this.wordId = wordId;
        }
        DataLoader loader = AppComponents.getInstance().dataLoader;
        AppComponents.getInstance().fragmentCache.clear();
        switch (type) {
            case GAMETYPE_VOCABULARY:
                lesson = new VocabularyLesson(scId, loader);
                break;
            case GAMETYPE_FIND_IMAGE:
                lesson = new FindImageLesson(scId, loader);
                break;
            case GAMETYPE_CHOOSE_WORD:
                lesson = new ChooseWordLesson(scId, loader);
                break;
            case GAMETYPE_LISTEN_CHOOSE:
                lesson = new ListenChooseLesson(scId, loader);
                break;
            case GAMETYPE_LISTEN_WRITE:
                lesson = new UserPagerAdapter(scId, loader);
                break;
            case GAMETYPE_WRITE_WORD:
                lesson = new LessonPagerAdapter(scId, loader);
                break;
            default:
                lesson = null;
                break;
        }
        return lesson;
    }

    /** Reports a lesson start to analytics. */
    public static void recordPlay(int categoryId, int scId, GameData.GameType type) {
        AnalyticsTracker tracker = AppUtils.analyticsTracker;
        if (tracker != null) {
            AnalyticsEventBuilder event = new AnalyticsEventBuilder();
            event.set("&ec", "user-progress");
            event.set("&ea", "uprog-game-" + type.ordinal());
            event.set("&el", categoryId + "/" + scId);
            tracker.send(event.build());
        }
    }

    /** The sub-category entry, once the category tree is loaded. */
    public SnapshotEntry currentWord() {
        CategoryLoader2 categories = AppComponents.getInstance().loaders.categoryLoader;
        return categories == null ? null : categories.loader.findItem(scId);
    }

    /** True while another game type is left for this sub-category (INVALID is no round). */
    public boolean hasNextRound() {
        return position + 1 < GameData.GameType.values().length - 1;
    }

    /** A session on a word goes on with the next word once the rounds are played. */
    public boolean isWordMode() {
        return wordId != -1;
    }

    public void finishSession() {
        lesson = null;
        wordId = -1;
        position = 0;
        AppComponents.getInstance().fragmentCache.clear();
    }
}
