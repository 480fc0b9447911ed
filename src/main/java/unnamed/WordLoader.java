/*
 * Loads a word list and, depending on Options, its sounds, images, stats, phonemes and favorite
 * status, then tells registered listeners when every enabled step is done. loadWords first
 * registers a LoadTask per enabled step, then starts the queries; each result callback marks its
 * step FINISHED and calls checkAllLoaded, which on the first pass where all registered steps are
 * finished sets progress to 100, calls onAllLoaded and notifies listeners. Progress reports from
 * each step are averaged in updateProgress. After loading, the loader serves image windows, stat
 * updates, sound playback and seeded randomness until destroy releases its resources.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class WordLoader implements SnapshotEntry.LoadCallback, SoundPlayer.Listener,
        ImageCache.ImageCallback, WordProgress.LoadCallback, WordProgress.ResultCallback,
        ContextProvider, TaskScheduler.TaskListener, TaskScheduler.ProgressListener {

    /**
     * Listeners that are called when this has finished loading or has failed
     */
    public final List<CompletionListener> listeners;

    /**
     * Created only when useSound is set, together with PrefsKt.init; destroy releases the player
     * and sets this to null.
     */
    public SoundPlayer soundPlayer;
    /**
     * In CACHE_FEW mode this is a five-image cache built in the constructor; in CACHE_ALL mode it
     * stays null until onLoaded builds one sized to the word count.
     */
    public ImageCache imageCache;

    /**
     * Kept by reference from onLoaded, so the trimming there and the clear in destroy change the
     * caller's list as well.
     */
    public List<SnapshotEntry> words;
    /**
     * Maps each word id to its cached image id; built in onLoaded only when images are on, so the
     * image methods below need a finished word load first.
     */
    public SnapshotEntry.SparseValueMap<Integer> idLookup = null;

    public SparseIntArray wordCounts;
    /**
     * Sent as the third argument of the word query for non-local ids; -1 unless set before
     * loadWords.
     */
    public int parentId = -1;

    /**
     * Keyed by game-type ordinal in recordStat and the stats callback, but by word id in
     * getWordState and setWordState; null until stats arrive.
     */
    public SparseArray<WordProgress> wordStats;
    public Phonemes phonemes;

    /**
     * The callback for supplying each loaded Bitmap
     */
    public BitmapCallback bitmapCallback = null;

    /**
     * Indicates that all load steps have finished.
     */
    public boolean allLoaded;

    /** The last error reported while loading */
    public Exception error;

    /**
     * While true, refreshIfStale plays nothing.
     */
    public boolean pending;

    /**
     * Indicates that this object has been destroyed and is no longer usable.
     */
    public boolean disposed = false;

    /**
     * Fixed at construction from the word id; decides whether words and stats come from the
     * category loader or from separate queries.
     */
    public final boolean isLocal;


    public enum CacheMode {CACHE_FEW, CACHE_ALL}

    public interface BitmapCallback {
        void onBitmap(int wordId, Bitmap bitmap);
    }

    public interface CompletionListener {
        void onComplete(boolean ok);
    }

    /**
     * Holds one LoadTask per enabled step, filled by createTasks; a step absent here is ignored by
     * checkAllLoaded and updateProgress.
     */
    public final Map<LoadStep, LoadTask<?>> tasks;

    /**
     * Read both by createTasks and by the callbacks that finish each step, which choose their
     * steps from the same flags.
     */
    public static final class Options {
        public Context context;
        public int wordId = 0;
        public boolean useSound = false, useImages = false, useStats = false, usePhonemes = false;
        public MediaResource imageConfig = null, soundConfig = null;
        public int imageWidth = 0, imageHeight = 0;
        public boolean keepParens = false, stripPrefix = false;
        /**
         * A negative seed means none is set; createRandom then makes one and writes it back here.
         */
        public int seed = -1;
        public boolean doubleIds = false, preserveAspect = false, reuseCache = false;
        public CacheMode cacheMode;
        public boolean loadFavorites = false, randomize = false;
    }

    public final Options options;

    public WordLoader(Options options) {
        this.options = options;
        listeners = new ArrayList<>();
        tasks = new HashMap<>();
        if (this.options.useSound) {
            soundPlayer = new SoundPlayer(this.options.context);
            // Paired with PrefsKt.close in destroy.
            PrefsKt.init(this.options.context);
        } else {
            soundPlayer = null;
        }

        if (this.options.useImages) {
            // Only CACHE_FEW gets a cache here, holding 5 images; any other mode leaves it null so
            // onLoaded can size it to the word list.
            imageCache = (options.cacheMode != CacheMode.CACHE_FEW) ? null :
                    new ImageCache(this.options.imageConfig,
                            5, this.options.imageWidth, this.options.imageHeight,
                            this.options.preserveAspect, this.options.reuseCache);
            // These lists exist only when images are on; the image callbacks and destroy rely on
            // that.
            cachedImageIds = new ArrayList<>();
            imageFileIds = new ArrayList<>();
        } else {
            imageCache = null;
            cachedImageIds = null;
            imageFileIds = null;
        }

        wordStats = null;
        phonemes = null;
        allLoaded = false;
        error = null;
        pending = false;

        isLocal = AppUtils.isAboveThreshold(this.options.wordId);
    }

    public void loadFavorite(SnapshotEntry entry) {
        AppComponents.getInstance().categoryLoader.favorites.updateFavorite(this, entry);
    }

    public abstract List<Integer> getWordIds();

    /**
     * Raises the level stored for this loader's game type when the new level is higher, then
     * refreshes stats and checks achievements; for example a current level of 2 (as levelOf reads
     * it for these stars) with level 3 packs the new score, while level 2 or lower only refreshes.
     * Needs wordStats loaded.
     */
    public void recordStat(final int level, int stars) {
        // Ids past the threshold, the same test that sets isLocal, store nothing here and only
        // refresh the stats.
        if (AppUtils.isAboveThreshold(options.wordId)) {
            fetchWordStats(false);
            return;
        }

        AppComponents.getInstance().categoryLoader.setSparseData(wordStats);

        final int type = getStatsType().ordinal();
        // Stats entries live under the game type's ordinal; one is created on first use.
        WordProgress progress = wordStats.get(type);
        if (progress == null) {
            progress = new WordProgress(type, options.wordId);
            wordStats.put(type, progress);
        }
        int current = GameStats.levelOf(progress.statusBits, stars);

        if (current >= level) {
            fetchWordStats(false);
            return;
        }

        // Only reached when the new level beats the current one.
        progress.statusBits = GameStats.packScore(progress.statusBits, level, stars);
        progress.dirty = true;

        AppComponents.getInstance().letterStatistics.addRecord(progress);

        // Passing true lets a non-local loader ask the stats task for a drive update; the early
        // returns above pass false.
        fetchWordStats(true);

        AppComponents.getInstance().achievementManager
                .checkWordAchievements(AppComponents.getInstance().categoryLoader.getSparseData());
        AppComponents.getInstance().achievementManager.updateGameAchievements(options.wordId, getStatsType(),
                AppComponents.getInstance().preferences.getCurrentLevel());
        AppComponents.getInstance().achievementManager.submitPendingAchievements();
    }

    /**
     * Runs the word stats task over the non-null entries of the current word stats.
     */
    @SuppressWarnings("unchecked")
    public final void fetchWordStats(final boolean useMax) {
        if (!options.useStats) return;
        // The field is read once, so the list below reflects the stats at call time.
        final SparseArray<WordProgress> fStats = wordStats;
        // Local loaders never request the drive update, whatever useMax is.
        final boolean updateForDrive = !isLocal && useMax;
        AsyncTask2<List<WordProgress>, Integer, Boolean> task;
        task = new WordStatsTask(this, updateForDrive);
        // execute takes a varargs array, so the single list is wrapped in a one-element raw array;
        // it holds null when no stats have loaded yet.
        List[] lists = new List[1];
        List<WordProgress> list;
        if (fStats == null) {
            list = null;
        } else {
            list = new ArrayList<>(fStats.size());
            // Only non-null entries are copied, so an array with gaps gives a shorter list.
            for (int w = 0; w < fStats.size(); w++) {
                if (fStats.valueAt(w) != null) list.add(fStats.valueAt(w));
            }
        }
        lists[0] = list;
        task.execute(lists);
    }

    /**
     * Starts loading the word list and the enabled load steps
     */
    public void loadWords() {
        System.currentTimeMillis();

        // Must run first: the words callback reads its task without checking that it exists.
        createTasks();

        // Local ids load children through the category loader, which calls back into this loader;
        // others run a word query with the word id, 0 and parentId.
        if (isLocal) AppComponents.getInstance().categoryLoader.loadChildren(options.wordId, getStatsType(), this);
        else {
            new WordQuery(this, WordQuery.QueryType.QUERY_WORDS_WITH_PARENT).execute(
                    options.wordId,
                    0,
                    parentId);
        }

        // Non-local stats load separately; local stats are derived from the word list in onLoaded.
        if (options.useStats && !isLocal) {
            AppComponents.getInstance().categoryLoader.model.loadEntry(this, options.wordId);
        }

        // Phoneme parsing finishes through onPhonemesLoaded.
        if (options.usePhonemes) {
            //noinspection unchecked
            new PreloadTask(this).execute();
        }
    }

    public abstract void loadSoundFiles(List<Integer> existingFiles);

    public abstract void onAllLoaded();

    public abstract GameData.GameType getStatsType();

    public void onStart() {

    }

    /**
     * Loads the images of the given word and its neighbours.
     */
    public void loadImagesAround(int wordId, List<Integer> exclude, BitmapCallback loadMaker) {
        // Ids without a lookup entry load nothing and leave the old bitmap callback in place.
        Integer match = idLookup.getValue(wordId);
        if (match == null) return;

        List<Integer> toLoad;
        bitmapCallback = loadMaker;

        // With every image cached, only the requested word's image is loaded.
        if (options.cacheMode == CacheMode.CACHE_ALL) {
            toLoad = new ArrayList<>(1);
            toLoad.add(idLookup.getValue(wordId));
        } else {
            toLoad = new ArrayList<>(4);
            if (exclude == null) {
                // Otherwise a window from one word before to three after the target is loaded,
                // clipped to the list; for target index 5 of 10 that is indexes 4 to 8, and a word
                // not found (index -1) gives indexes 0 to 2.
                int targetIndex = words.indexOf(
                        AppUtils.findByEntryId(words, wordId));
                for (int i = Math.max(targetIndex - 1, 0); i < Math.min(targetIndex + 4,
                        words.size()); i++) toLoad.add(idLookup.getValue(words.get(i).key));
            } else {
                // Here exclude holds word positions: the target's place within it picks the
                // window, and each chosen entry is mapped back through words to its image id.
                int targetIndex = exclude.indexOf(
                        words.indexOf(AppUtils.findByEntryId(words, wordId)));
                for (int i = Math.max(targetIndex - 1, 0); i < Math.min(targetIndex + 4,
                        exclude.size()); i++)
                    toLoad.add(idLookup.getValue(words.get(exclude.get(i)).key));
            }
        }

        //noinspection unchecked
        imageCache.loadImages(this, toLoad);
    }

    /**
     * Maps each word id to its image id through idLookup, so a word without one adds a null entry;
     * the callback then receives the bitmaps as they load.
     */
    public void loadImagesFor(List<Integer> idsToFetch, BitmapCallback loadMaker) {
        this.bitmapCallback = loadMaker;

        List<Integer> toLoad = new ArrayList<>(idsToFetch.size());
        for (int j = 0; j < idsToFetch.size(); j++)
            toLoad.add(idLookup.getValue(idsToFetch.get(j)));

        //noinspection unchecked
        imageCache.loadImages(this, toLoad);
    }

    /**
     * Destroy the loader.
     */
    public void destroy() {
        // Repeat calls return here, so resources are released once.
        if (disposed) return;
        disposed = true;

        // Walking from the end and removing by found index empties the list even when a listener
        // appears twice, since each pass removes one copy.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            CompletionListener l = listeners.get(i);

            final int index = listeners.indexOf(l);
            if (index >= 0) listeners.remove(index);
        }

        bitmapCallback = null;

        if (options.useImages) {
            cachedImageIds.clear();
            if (imageCache != null) imageCache.setCallback(null);
            imageCache = null;
        }

        if (options.useSound) {
            soundPlayer.releasePlayer();
            soundPlayer = null;

            // Balances the PrefsKt.init made in the constructor when sound is on.
            PrefsKt.close();
        }

        if (words != null) words.clear();
        if (wordStats != null) wordStats.clear();
        // Phoneme maps are emptied in place; phonemes may be null when parsing was off or no words
        // loaded.
        if (phonemes != null) {
            phonemes.wordMap.clear();
            phonemes.phonemeMap.clear();
            phonemes.codeMap.clear();
            phonemes.indexMap.clear();
        }
    }

    /**
     * Gets the state of the given word.
     *
     * @param wordId the word id
     * @return the word state
     */
    public WordProgress.WordStatus getWordState(int wordId) {
        // Needs stats loaded; a word with no entry reads as WSL_NONE.
        WordProgress progress = wordStats.get(wordId);
        if (progress == null) {
            return WordProgress.WordStatus.WSL_NONE;
        }
        return progress.getStatus(getStatsType());
    }

    /**
     * Sets the state of the given word.
     *
     * @param wordId the word id
     * @param status the status
     */
    public void setWordState(final int wordId, final WordProgress.WordStatus status) {
        WordProgress progress = wordStats.get(wordId);
        if (progress == null) {
            // A missing entry is created with the word id as its first constructor argument, where
            // recordStat passes the game-type ordinal.
            progress = new WordProgress(wordId, options.wordId);
            wordStats.put(wordId, progress);
        }
        progress.setStatus(getStatsType(), status);
    }

    /**
     * Refresh if stale.
     *
     * @param wordId the word id
     */
    public void refreshIfStale(int wordId, boolean ignoreSync, boolean useMax) {
        // The sound setting can be bypassed with ignoreSync, but a pending loader is always
        // skipped.
        final boolean shouldUpdate = !pending &&
                (AppComponents.getInstance().preferences.isSoundEnabled() || ignoreSync);
        if (shouldUpdate) updateWordStat(wordId, useMax);
    }

    public void updateWordStat(int wordId, boolean useMax) {
        // Plays the word's sound through the app-wide player: at half speed with useMax,
        // otherwise at normal speed.
        if (useMax) {
            PrefsKt prefs = PrefsKt.getInstance();
            MediaResource config = options.soundConfig;
            prefs.store.stopPlayer();
            prefs.store.playSoundWithVolume(config, wordId, .5f);
        } else {
            PrefsKt prefs = PrefsKt.getInstance();
            MediaResource config = options.soundConfig;
            prefs.store.stopPlayer();
            prefs.store.playSound(config, wordId);
        }
    }

    public int getSeed() {
        return options.seed;
    }

    /**
     * Creates a random generator from the stored seed; a new seed is made if none is set or
     * recreate is true.
     *
     * @return the random generator
     */
    public Random createRandom(boolean recreate) {
        int seed = options.seed;
        StringUtils.debugLog("createRandomSeed >> seed = ", seed);
        // A seed of 0 counts as set; only negative values or recreate make a new one.
        if (seed < 0 || recreate) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            // The current time in milliseconds modulo 8388607 gives a seed from 0 to 8388606; it
            // is stored so later calls without recreate repeat the same sequence.
            seed = (int) (calendar.getTimeInMillis() % 8388607L);
            StringUtils.debugLog("createRandomSeed >> new seed = ", seed);
            options.seed = seed;
        }
        return new Random(seed);
    }

    /**
     * callback on sound files loaded
     */
    public void onSoundFilesLoaded(List<Integer> fileIds) {
        // Only a registered step is marked finished; onLoaded calls this with null for a non-empty
        // list and with an empty list when no words load.
        if (tasks.containsKey(LoadStep.LOAD_WORD_SOUND_FILES)) {
            tasks.get(LoadStep.LOAD_WORD_SOUND_FILES).setValue(fileIds);

            tasks.get(LoadStep.LOAD_WORD_SOUND_FILES).state = AsyncTask2.JobState.FINISHED;
        }

        if (fileIds != null) {
            // Needs at least as many file ids as words, since each word reads fileIds at its own
            // position.
            SparseArray<Integer> pathLookup = new SparseArray<>(words.size());

            // index the sound files by word id
            // this assumes that the sound list and the word list are in the same order
            for (int w = 0; w < words.size(); w++)
                pathLookup.append(words.get(w).key, fileIds.get(w));
        }

        checkAllLoaded();
    }

    /**
     * callback on word list loaded
     */
    @Override
    public void onLoaded(List<SnapshotEntry> words, SparseIntArray wordCounts) {
        // Marks the word query finished before anything else so the completion checks below can
        // see it; the task must exist, as createTasks ensures.
        tasks.get(LoadStep.QUERY_DB_FOR_WORDS).setValue(words);
        tasks.get(LoadStep.QUERY_DB_FOR_WORDS).state = AsyncTask2.JobState.FINISHED;

        this.words = words;
        this.wordCounts = wordCounts;
        if (this.words != null && this.words.size() > 0) {
            onStart();

            // Sound needs no separate query here: passing null finishes the step at once. Because
            // that runs checkAllLoaded, onAllLoaded can fire now, before the images, trimming and
            // stats below, when no other step is registered.
            if (options.useSound)
                onSoundFilesLoaded(null);

            if (options.useImages) {
                // CACHE_ALL builds a cache holding every image, twice the word count with
                // doubleIds, passing true for preserveAspect; it replaces any earlier cache.
                if (options.cacheMode == CacheMode.CACHE_ALL)
                    imageCache = new ImageCache(options.imageConfig, words.size() *
                            (options.doubleIds ? 2 : 1), options.imageWidth,
                            options.imageHeight, true, options.reuseCache);
                List<Integer> ids = new ArrayList<>(words.size());
                for (SnapshotEntry word : words) {
                    ids.add(word.key);
                    // With doubleIds each word also asks for a second image id 676 * 26 = 17576
                    // above its key, so key 5 gives 5 and 17581.
                    if (options.doubleIds) ids.add(word.key + 676 * 26);
                }
                // Refilled with the ids the cache reports for this list, replacing those of any
                // earlier load; idLookup then pairs them with the words.
                cachedImageIds.clear();
                cachedImageIds.addAll(imageCache.cachedIdsFor(ids));

                this.idLookup = new SnapshotEntry.SparseValueMap<>(words, cachedImageIds,
                        options.doubleIds);
                // CACHE_FEW loads only the first cached image now, leaving the rest to
                // loadImagesAround; the subList is a view of cachedImageIds.
                if (options.cacheMode == CacheMode.CACHE_FEW) {
                    List<Integer> toLoad;
                    if (!cachedImageIds.isEmpty())
                        toLoad = cachedImageIds.subList(0, 1);
                    else toLoad = cachedImageIds;
                    imageCache.loadImages(this, toLoad);
                } else imageCache.loadImages(this, cachedImageIds);
            }

            // cut off text in parens from names and descriptions
            if (!options.keepParens) for (SnapshotEntry word : words) {
                // Cuts at the first space followed by a paren, so "Cat (animal)" becomes "Cat"; a
                // paren with no space before it is kept. Descriptions must be non-null.
                final int nameParens = word.name.indexOf(" (");
                if (nameParens >= 0)
                    word.name = word.name.substring(0, nameParens);

                final int descParens = word.description.indexOf(" (");
                if (descParens >= 0)
                    word.description = word.description.substring(0, descParens);
            }

            if (options.stripPrefix) for (SnapshotEntry word : words) word.stripPrefix();

            // Local words get their stats from the cached progress of each word (null for a word
            // with none). Other words finish this step through a separate callback.
            if (isLocal) onLoaded(
                    AppComponents.getInstance().categoryLoader.model.indexById(this.words));

            if (options.loadFavorites) {
                AppComponents.getInstance().categoryLoader.favorites.updateFavorites(this, words);
            }
        } else {
            onStart();
            // no words: finish every enabled step with empty data
            if (options.useSound)
                onSoundFilesLoaded(new ArrayList<Integer>());
            if (options.useImages)
                onImageFilesLoaded(new ArrayList<Integer>());
            if (options.useStats)
                onLoaded(new SparseArray<WordProgress>());
            if (options.usePhonemes)
                onPhonemesLoaded(null);
            if (options.loadFavorites) finishFavoriteLoad();
        }

        // The nested callbacks above already ran this check; the allLoaded flag makes repeat calls
        // return at once.
        checkAllLoaded();
    }

    public void finishFavoriteLoad() {
        if (tasks.containsKey(LoadStep.LOAD_FAVORITE_STATUS)) {
            tasks.get(LoadStep.LOAD_FAVORITE_STATUS).setValue(true);

            tasks.get(LoadStep.LOAD_FAVORITE_STATUS).state = AsyncTask2.JobState.FINISHED;
        }
        checkAllLoaded();
    }

    /**
     * Image ids the cache reported for the current words, refilled by each onLoaded and cleared by
     * destroy; null when images are off.
     */
    public final List<Integer> cachedImageIds;
    /** Image file ids passed to onImageFilesLoaded */
    public final List<Integer> imageFileIds;

    /** Callback for the image file list */
    public void onImageFilesLoaded(List<Integer> imageIds) {
        if (tasks.containsKey(LoadStep.LOAD_WORD_IMAGE_FILES)) {
            tasks.get(LoadStep.LOAD_WORD_IMAGE_FILES).setValue(imageIds);

            tasks.get(LoadStep.LOAD_WORD_IMAGE_FILES).state = AsyncTask2.JobState.FINISHED;
        }

        // Replaced rather than appended, so only the latest list is kept; needs images on, since
        // the list is null otherwise.
        imageFileIds.clear();
        if (imageIds != null) imageFileIds.addAll(imageIds);

        checkAllLoaded();
    }

    /** Callback for the loaded word stats */
    @Override public void onLoaded(final SparseArray<WordProgress> stats) {
        final int typeInt = getStatsType().ordinal();
        final GameData.GameType type = getStatsType();
        // The star value comes from the last record for this word id, counted for the current game
        // type; no record gives 0.
        GameStats record = AppComponents.getInstance().letterStatistics.lastRecords.get(options.wordId);
        final int star = record == null ? 0 : record.countFor(type);
        // Adds a record under the game type ordinal that holds this type's packed level scores
        // from the last record, or 0 when there is none.
        stats.append(typeInt, new WordProgress(typeInt, options.wordId, star));

        if (tasks.containsKey(LoadStep.QUERY_DB_FOR_WORDSTATS)) {
            //noinspection unchecked
            tasks.get(LoadStep.QUERY_DB_FOR_WORDSTATS).setValue(stats);
            tasks.get(LoadStep.QUERY_DB_FOR_WORDSTATS).state = AsyncTask2.JobState.FINISHED;
        }

        // The passed array itself becomes wordStats, so later recordStat and setWordState calls
        // change the caller's array.
        wordStats = stats;
        checkAllLoaded();
    }

    /** Callback for after phonemes have been parsed */
    public void onPhonemesLoaded(Phonemes phonemes) {
        if (tasks.containsKey(LoadStep.PARSE_PHONEMES)) {
            //noinspection unchecked
            tasks.get(LoadStep.PARSE_PHONEMES).setValue(phonemes);
            tasks.get(LoadStep.PARSE_PHONEMES).state = AsyncTask2.JobState.FINISHED;
        }

        // May be null, as when no words load; destroy checks for that before clearing the maps.
        this.phonemes = phonemes;
        checkAllLoaded();
    }

    @Override public void onImagesReady() {}

    /** Callback for each bit map loaded from the cached image loader. */
    public void deliverBitmap(int imageId, Bitmap bitmap) {
        // Needs idLookup built; with no callback set, bitmaps are ignored.
        if (bitmapCallback != null) {
            SnapshotEntry.SparseValueMap<Integer> lookup = this.idLookup;
            Integer value = imageId;
            // find the word id whose entry holds this image id
            int index = lookup.values.indexOfValue(value);
            int wordId;
            if (index < 0) {
                wordId = -1;
                for (int i = 0; i < lookup.values.size(); i++) {
                    if (lookup.values.valueAt(i).equals(value)) {
                        wordId = lookup.values.keyAt(i);
                        break;
                    }
                }
            } else {
                wordId = lookup.values.keyAt(index);
            }
            // Images with no matching word give -1 and are dropped, so the callback only sees word
            // ids found in the lookup.
            if (wordId >= 0) bitmapCallback.onBitmap(wordId, bitmap);
        }
    }

    /**
     * Reads from the same app-wide store that updateWordStat plays through, keyed by the sound
     * configuration and the given id.
     */
    public Integer lookupWordId(int id) {
        PrefsKt instance = PrefsKt.getInstance();
        MediaResource config = options.soundConfig;
        return instance.get(config, id);
    }

    /** callback on error */
    @Override public void onError(Exception e) {
        error = e;

        // Listeners get false over a copy of the list; allLoaded is left as is, so a step
        // finishing later can still report true to them.
        if (listeners != null) for (CompletionListener l : new ArrayList<>(listeners)) l.onComplete(false);

        if (e != null) {
            e.printStackTrace();
        }
    }

    /**
     * Each step's progress callback feeds updateProgress with its own step, which then recomputes
     * the overall figure.
     */
    @Override public void onCode(int current) {
        updateProgress(LoadStep.QUERY_DB_FOR_WORDS, current);
    }

    @Override public void onProgressTick(int index) {
    }

    @Override public void onProgress(int index) {
    }

    /** callback on percentage of phonemes parsed */
    public void loadPhonemes(int current) {
        updateProgress(LoadStep.PARSE_PHONEMES, current);
    }

    @Override public void onProgress3(int current) {
        updateProgress(LoadStep.QUERY_DB_FOR_WORDSTATS, current);
    }

    /** callback on image file load progress */
    public void loadImageFiles(int current) {
        updateProgress(LoadStep.LOAD_WORD_IMAGE_FILES, current);
    }

    @Override
    public void onResult(Boolean result) {
    }

    /**
     * Tracks one step's state and progress; the step and any value given to setValue are not
     * stored, so checkAllLoaded reads only state and updateProgress only progress.
     */
    public static class LoadTask<Result> {

        public int progress = 0;
        public AsyncTask2.JobState state = AsyncTask2.JobState.PENDING;

        public LoadTask(LoadStep step) { }

        @SuppressWarnings("unused")
        public <PType> void setValue(PType result) {
            // no op
        }
    }

    /**
     * This order is the order checkAllLoaded scans and the order steps are set to 100 on
     * completion.
     */
    protected enum LoadStep {
        QUERY_DB_FOR_WORDS,
        LOAD_WORD_SOUND_FILES,
        LOAD_WORD_IMAGE_FILES,
        QUERY_DB_FOR_WORDSTATS,
        PARSE_PHONEMES,
        LOAD_FAVORITE_STATUS}

    @Override
    public Context getContext() {return options.context;}


    /**
     * QUERY_DB_FOR_WORDS is always registered; the others follow the matching Options flags, so
     * each flag set here needs its callback to run before loading can complete.
     */
    public void createTasks() {
        tasks.put(LoadStep.QUERY_DB_FOR_WORDS, new LoadTask<SnapshotEntry>(
                LoadStep.QUERY_DB_FOR_WORDS));

        if (options.useSound) tasks.put(LoadStep.LOAD_WORD_SOUND_FILES,
                                       new LoadTask<Integer>(
                                               LoadStep.LOAD_WORD_SOUND_FILES));

        if (options.useImages) tasks.put(LoadStep.LOAD_WORD_IMAGE_FILES,
                                        new LoadTask<Integer>(
                                                LoadStep.LOAD_WORD_IMAGE_FILES));

        if (options.useStats) tasks.put(LoadStep.QUERY_DB_FOR_WORDSTATS,
                                       new LoadTask<WordProgress>(
                                               LoadStep.QUERY_DB_FOR_WORDSTATS));

        if (options.usePhonemes) tasks.put(LoadStep.PARSE_PHONEMES,
                                          new LoadTask<Phonemes>(LoadStep.PARSE_PHONEMES));

        if (options.loadFavorites) tasks.put(LoadStep.LOAD_FAVORITE_STATUS,
                                            new LoadTask<Boolean>(
                                                    LoadStep.LOAD_FAVORITE_STATUS));
    }

    /**
     * Check if we're done loading all required tasks.  This is called when each task finishes
     */
    public final void checkAllLoaded() {
        // Once true, allLoaded makes later calls return, so onAllLoaded and the success
        // notification happen once per loader.
        if (allLoaded) return;

        boolean done = true;
        // Unregistered steps are skipped; the first registered step not FINISHED stops the scan.
        for (LoadStep step : LoadStep.values()) {
            if (!tasks.containsKey(step)) continue;
            if (!done || tasks.get(step).state != AsyncTask2.JobState.FINISHED) {
                done = false;
                break;
            }
        }
        allLoaded = done;

        if (allLoaded) {
            // Every registered step is set to 100 first, so listeners see full progress before
            // onAllLoaded runs.
            for (LoadStep step : LoadStep.values()) updateProgress(step, 100);
            onAllLoaded();
            // Over a copy, since a listener may unregister itself in onComplete.
            for (CompletionListener l : new ArrayList<>(listeners)) l.onComplete(true);
        }
    }

    /**
     * Stores the step's progress when the step is registered, then reports and returns the average
     * over all registered steps; for example 100, 50 and 0 give 50.
     */
    @SuppressWarnings("unchecked")
    public final int updateProgress(LoadStep step, int progress) {
        if (tasks.containsKey(step)) tasks.get(step).progress = progress;
        int opCount = 0;
        for (LoadStep loadStep : LoadStep.values()) {
            if (!tasks.containsKey(loadStep)) continue;
            LoadTask<?> task = tasks.get(loadStep);
            opCount += task.progress;
        }

        // Integer division truncates, so 100, 100 and 33 give 77; tasks must hold at least one
        // step.
        opCount /= tasks.size();

        // Each listener is read as a QuizItem, and its inner listener, if set, gets the average
        // capped at 100 out of 100.
        for (QuizItem item : (List<QuizItem>) (List) listeners) {
            if (item.listener != null) item.listener.onUpdateProgress(Math.min(opCount, 100), 100);
        }
        return opCount;
    }
}
