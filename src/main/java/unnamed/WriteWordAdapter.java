/*
 * Drives a write-the-word quiz. A nested word loader chooses and orders the words, and the adapter
 * binds each word's image, translation, masked text and letter buttons into fragments by position.
 * Images arrive asynchronously: weak references to image views are stored by word key and filled
 * in onBitmap, then dropped. Round state, namely image views, masked words by position, shown ids
 * and the completed count, is cleared in endRound before the parent ends the round. The game
 * builds a lower-cased letter pool once, padded from a localized string, and on the first index
 * request builds a weighted random word order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;

import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class WriteWordAdapter extends QuizItem implements WordLoader.BitmapCallback
{
    /**
     * The same session object the parent holds, cast to the concrete game so its order and
     * counters are reachable.
     */
    public final WriteWordAdapter.WriteWordGame wordGame;
    /**
     * Keyed by word key; an entry lives until its bitmap arrives or the round ends.
     */
    public final SparseArray<WeakReference<ImageView>> imageViews;
    public boolean needsRefresh;
    /**
     * Masked word for each fragment position; a missing entry makes the letter lookups return
     * null.
     */
    public final SparseArray<MaskedWord> cells;
    public final Set<Integer> shownIds;

    public WriteWordAdapter(DataListeners<WriteWordAdapter> listener, Context context,
            int identifier, DataLoader dataLoader, int param)
    {
        // Options are built by a static method because they must exist before super is called.
        super(listener, new WriteWordGame(createOptions(listener, context, identifier,
                dataLoader, param)));

        this.wordGame = (WriteWordGame) this.session;
        this.imageViews = new SparseArray<>();
        this.needsRefresh = false;
        this.cells = new SparseArray<>();
        this.shownIds = new HashSet<>();
    }

    private static WordLoader.Options createOptions(DataListeners<WriteWordAdapter> listener,
            Context context, int identifier, DataLoader dataLoader, int param)
    {
        WordLoader.Options options = new WordLoader.Options();
        options.context = context;
        // A null loader is rejected before any option is read from it.
        if (dataLoader == null)
            throw new IllegalArgumentException("wispManager cannot be null");
        options.wordId = identifier;
        options.stripPrefix = true;
        WordLoader.CacheMode cacheMode = WordLoader.CacheMode.CACHE_FEW;
        // Image size comes from the listener's width and height, the image and sound sources come
        // from dataLoader, and param becomes the random seed.
        int levelIndex = listener.width;
        int ratioIndex = listener.height;
        if (dataLoader == null)
            throw new IllegalStateException("setWISPManager() not called");
        options.useImages = true;
        options.imageConfig = dataLoader.getSource(GameData.MediaType.IMAGE);
        options.cacheMode = cacheMode;
        options.imageWidth = levelIndex;
        options.imageHeight = ratioIndex;
        if (dataLoader == null)
            throw new IllegalStateException("setWISPManager() not called");
        options.useSound = true;
        options.soundConfig = dataLoader.getSource(GameData.MediaType.SOUND);
        options.useStats = true;
        options.seed = param;
        return options;
    }

    @Override // unnamed.QuizItem
    public void onComplete(boolean success)
    {
        super.onComplete(success);

        // Clears the pending refresh flag after the parent has handled completion.
        if (this.needsRefresh)
            this.needsRefresh = false;
    }

    @Override // unnamed.QuizItem
    public void endRound()
    {
        this.imageViews.clear();
        this.cells.clear();
        // Reset so the next round counts from zero.
        this.wordGame.completed = 0;
        this.shownIds.clear();
        // Local state is cleared first, then the parent ends the round.
        super.endRound();
    }

    public Character getLetter(WordGameFragment fragment)
    {
        MaskedWord word = this.cells.get(fragment.position);
        if (word == null)
            return null;
        // Peeks without recording anything, unlike pickLetter.
        return word.peekNextChar();
    }

    public int getSoundLength(WordGameFragment fragment) {
        // Resolves the word key for the position, treating any lookup failure as -1. It then
        // returns the session's sound length when sound is enabled and the length is positive,
        // otherwise the default 1000. For example, key 12 with length 800 and sound on gives 800,
        // while key -1 gives 1000.
        int wordId = -1;
        try {
            if (cells != null) {
                MaskedWord word = cells.get(fragment.position);
                if (word == null)
                    wordId = -1;
                else wordId = word.listener.key;
            } else wordId = -1;
        } catch (Exception e) {
            wordId = -1;
        }

        int duration = 1000;

        try {
            Integer index = wordId;
            // Keys of zero or below skip the lookup entirely.
            if (session != null && index > 0) {
                int soundLength = session.lookupWordId(index);
                if (AppComponents.getInstance().preferences.isSoundEnabled() && soundLength > 0)
                    duration = soundLength;
            }
        } catch (Exception ignored) {
        }
        return duration;
    }

    @Override
    public void onBitmap(int key, Bitmap bitmap)
    {
        WeakReference<ImageView> ref = this.imageViews.get(key);
        if (ref == null)
            return;
        if (ref.get() != null)
        {
            ref.get().setImageBitmap(bitmap);
        }
        // Dropped after delivery, even when the view has been collected, so a later bitmap for the
        // same key is ignored until bindWord registers a view again.
        this.imageViews.delete(key);
    }

    public Character pickLetter(WordGameFragment fragment) {
        MaskedWord word = this.cells.get(fragment.position);
        if (word == null)
            return null;
        Character nextChar = word.peekNextChar();
        // Whenever a letter is handed out, an answer is recorded with false for this word.
        if (nextChar != null)
            recordAnswer(word.listener.key, false);
        return nextChar;
    }

    public void bindHeader(WordGameFragment fragment)
    {
        MaskedWord word = this.cells.get(fragment.position);
        // Requires a masked word at the fragment's position.
        fragment.transView.setText(AppUtils.fromHtml(word.listener.prefix +
                word.toHtml()));
    }

    public final void bindWord(WordGameFragment fragment, MaskedWord word)
    {
        ImageView view = fragment.wordImage;
        int key = word.listener.key;
        // Registered before loading starts so that onBitmap can find the view when the bitmap
        // arrives.
        imageViews.put(key, new WeakReference<>(view));
        // Loads images for words around this key in the current order, reporting back to onBitmap.
        session.loadImagesAround(key, this.wordGame.order, this);
        fragment.transView.setText(AppUtils.fromHtml(word.listener.prefix +
                word.toHtml()));
        fragment.natView.setText(word.translation);
        List<String> letters = word.getDisplayWords();
        // Buttons beyond the available letters are blanked and disabled; with six buttons and four
        // letters, buttons 4 and 5 are blanked.
        for (int i = 0; i < fragment.letterButton.size(); i++) {
            Button button = fragment.letterButton.get(i);
            if (i < letters.size()) {
                button.setBackgroundResource(R.drawable.selector_button_backgorund);
                String text = letters.get(i);
                MaskedWord.isHintShown();
                button.setText(text);
                fragment.setButtonEnabledState(button, true);
            } else {
                button.setBackgroundResource(R.drawable.selector_button_backgorund_empty_letter);
                button.setText("");
                fragment.setButtonEnabledState(button, false);
            }
        }
    }

    @Override // unnamed.QuizItem
    public void onEvent(BaseGameFragment eventsList)
    {
        super.onEvent(eventsList);
    }


    /**
     * Word loader for this game type that keeps the shuffled order, its weights and the letter
     * pool.
     */
    static final class WriteWordGame extends WordLoader
    {
        public static final GameData.GameType GAME_TYPE;
        public static final double[] LEVEL_RATIOS;
        public static final int[] LEVEL_WORD_LENGTHS;
        /**
         * Positions into words in display order; rebuilt whenever currentPos is below zero.
         */
        public final List<Integer> order;
        public int completed;
        public Random random;
        public Set<Character> letterSet;
        public int currentPos;
        /**
         * Per-word weights used to shuffle order; set by loadSoundFiles or built in getWordIndex,
         * and returned by getWordIds.
         */
        public List<Integer> indexOrder;

        static
        {
            GAME_TYPE = GameData.GameType.GAMETYPE_WRITE_WORD;
            final double LEVEL_RATIO_3 = 0.5;
            final double LEVEL_RATIO_1 = 0.4;
            LEVEL_RATIOS = new double[] { LEVEL_RATIO_1, LEVEL_RATIO_1, LEVEL_RATIO_3 };
            LEVEL_WORD_LENGTHS = new int[] { 5, 6, 7 };
        }

        public WriteWordGame(Options options)
        {
            super(options);
            this.random = null;
            this.currentPos = -1;
            this.order = new ArrayList<>();
            this.letterSet = null;
            this.completed = 0;
            this.indexOrder = null;
        }

        @Override
        public void loadSoundFiles(List<Integer> wordIndexes)
        {
            // Stores the given list itself as the weights, without copying it.
            this.indexOrder = wordIndexes;
        }

        @Override
        public GameData.GameType getStatsType()
        {
            return GAME_TYPE;
        }

        @Override
        public List<Integer> getWordIds(){
            return this.indexOrder;
        }

        @Override
        public void onAllLoaded()
        {
            // A fresh random and currentPos -1 make the next getWordIndex rebuild the order.
            this.random = createRandom(false);
            this.currentPos = -1;
            // The letter pool is built only once per game; later loads keep it.
            if (this.letterSet == null)
            {
                this.letterSet = new HashSet<>();
                for(SnapshotEntry entry : words)
                {
                    // Lower-cased with the Finnish helper so upper and lower forms count as one
                    // letter.
                    String word = AppUtils.toLowerCaseFinnish(entry.name);
                    for(int cp = 0; cp < word.length(); ++cp)
                    {
                        this.letterSet.add(word.charAt(cp));
                    }
                }
                // Any failure while reading the string leaves the pool as it was built from the
                // words.
                try
                {
                    // Pad the letter pool up to ten letters from a localized text
                    if (this.letterSet.size() < 10)
                    {
                        String missingWords = AppUtils.getFinnishString(this.options.context,
                                Integer.valueOf(R.string.not_enough_words));
                        if (missingWords != null && missingWords.length() > 0)
                        {
                            // Only letters are added, so spaces and punctuation are skipped, and
                            // the loop stops once the pool reaches ten; a pool of 7 takes the
                            // first 3 new letters.
                            for(int i = 0; i < missingWords.length(); ++i)
                            {
                                Character ch = missingWords.charAt(i);
                                if (Character.isLetter(ch))
                                {
                                    this.letterSet.add(ch);
                                    if (this.letterSet.size() >= 10)
                                    {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception ignored) {}
            }
        }

        public int getWordIndex(int wordNumber) {
            if (this.currentPos < 0) {
                this.order.clear();
                int count = this.words.size();

                for(int i = 0; i < count; i = StringUtils.appendAndCount(i, this.order, i, 1)) {
                }

                // Weights are derived once from each word's state through chooseDelay, unless
                // loadSoundFiles supplied them earlier.
                if (this.indexOrder == null) {
                    this.indexOrder = new ArrayList<>(count);

                    for(int i = 0; i < count; ++i) {
                        WordProgress.WordStatus status = this.getWordState(((SnapshotEntry)this.words.get(i)).key);
                        this.indexOrder.add(QuizItem.chooseDelay(status, this.random));
                    }
                }

                // Reorders the positions using the weights and this game's random.
                AppUtils.shuffleByWeight(this.order, this.indexOrder, this.random);
                // Move the parent entry to the front of the order
                int parentId = this.parentId;
                // -1 means no parent. Otherwise the parent's position is swapped with whatever was
                // first, so order [3,0,2] with the parent at position 2 becomes [2,0,3].
                if (parentId != -1) {
                    int oldZeroPos = this.words.indexOf(AppUtils.findByEntryId(this.words, parentId));
                    if (oldZeroPos >= 0) {
                        int existingPos = this.order.indexOf(oldZeroPos);
                        if (existingPos >= 0 && this.order.size() > 0) {
                            int existingFirst = (Integer)this.order.get(0);
                            this.order.set(0, oldZeroPos);
                            this.order.set(existingPos, existingFirst);
                        }
                    }
                }

                // Non-negative so later calls reuse this order until onAllLoaded resets it.
                this.currentPos = 0;
            }

            ++this.currentPos;
            // The result depends only on wordNumber; currentPos just counts calls.
            return (Integer)this.order.get(wordNumber);
        }
    }
}
