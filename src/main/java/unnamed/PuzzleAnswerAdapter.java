/*
 * Runs a spelling quiz over ViewPager pages. Each page position maps through lettersByItem to a
 * list of MaskedWord, and the first incomplete one is the current word. Its display words fill the
 * letter buttons, the translation text joins every word's HTML after the first word's prefix, and
 * the word's image arrives later through onBitmap, matched by word key. PuzzleState, built from
 * createOptions, prepares after loading a letter set, a weighted shuffled order of word indices,
 * per-word chunk offsets and a total length. Revealing a letter records the current word as not
 * known, finishing an item records its answer word as known, and endRound drops the per-round
 * caches.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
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

/*
 Each item shows the letters of the current word on buttons and the words of the item as text.
 Solved words are recorded as known; revealed letters mark a word as not known.
 */
public final class PuzzleAnswerAdapter extends QuizItem implements WordLoader.BitmapCallback {

    /**
     * The same object as the inherited session, cast once in the constructor so PuzzleState
     * members can be reached.
     */
    public final PuzzleState puzzleState;
    /**
     * Keyed by word key. Entries are weak so a page's ImageView is not kept alive just for a
     * pending bitmap, and each entry is removed once its bitmap arrives.
     */
    public final SparseArray<WeakReference<ImageView>> imageViews;

    /**
     * createOptions is static because it has to run inside the super call, before any field
     * exists.
     */
    public PuzzleAnswerAdapter(DataListeners<PuzzleAnswerAdapter> dataListeners, Context context, int entryId, DataLoader wispManager, int seed) {
        super(dataListeners, new PuzzleState(createOptions(dataListeners, context, entryId, wispManager, seed)));
        puzzleState = (PuzzleState) session;
        imageViews = new SparseArray<>();
    }

    /**
     * Returns null for a null list or when every word is complete. Callers treat null as the item
     * being solved.
     */
    public static MaskedWord findFirstUnsolved(List<MaskedWord> wordList) {
        if (wordList == null) return null;
        for ( int i = 0; i < wordList.size(); i++) {
            if (!wordList.get(i).isComplete()) return wordList.get(i);
        }
        return null;
    }

    // Returns the next expected letter; unless revealing is disabled, the word is recorded as not known.
    public Character revealNextLetter( GameFragment2 fragment ) {
        // Returns null when the item has no unsolved word, and nothing is recorded then or when
        // peekNextChar returns null.
        MaskedWord sw = findFirstUnsolved(lettersByItem.get(fragment.position));
        if (sw == null) return null;
        Character nextChar = sw.peekNextChar();
        if (nextChar != null) {
            if (!revealDisabled) {
                recordAnswer(sw.listener.key, false);
            }
        }
        return nextChar;
    }

    /**
     * The same lookup as revealNextLetter, but it never records an answer.
     */
    public Character peekNextLetter( GameFragment2 fragment ) {
        MaskedWord sw = findFirstUnsolved(lettersByItem.get(fragment.position));
        if (sw == null) return null;
        return sw.peekNextChar();
    }

    /**
     * Defaults to 1000. The lookupWordId value replaces it only when the word key is positive,
     * sound is enabled and the value is positive. For example, key 42 with a lookup of 1500 gives
     * 1500 with sound on and 1000 with sound off. Exceptions are swallowed, so a value is always
     * returned.
     */
    public int getHintDelay( GameFragment2 fragment ) {

        // Stays -1 when there is no list, no unsolved word, or the lookup threw, which makes the
        // second block skip.
        Integer key = -1;

        try {
            if (lettersByItem != null) {
                MaskedWord sw = findFirstUnsolved(lettersByItem.get(fragment.position));
                if (sw != null)
                    key = sw.listener.key;
            }
        }
        catch (Exception ignore) {}


        int delay = 1000;

        try {
            if ((session != null) && (key > 0)) {
                int wordScore = session.lookupWordId(key);

                if (AppComponents.getInstance().preferences.isSoundEnabled() && (wordScore > 0))
                    delay = wordScore;
            }
        }
        catch (Exception ignore) {}

        return delay;
    }

    /**
     * Updates all of the letter buttons from the first unsolved word of the item.
     */
    public void showLetterButtons(GameFragment2 fragment) {
        // Buttons beyond the current word's display list are shown empty and tagged false, and
        // display words beyond the button count are not shown. For example, 12 buttons and 8 words
        // give 8 filled and 4 empty.
        List<MaskedWord> words = lettersByItem.get(fragment.position);
        if(words == null) return;

        MaskedWord sw = findFirstUnsolved(words);
        if(sw == null) return;
        List<String> flist = sw.getDisplayWords();

        for (int i = 0; i < fragment.letterButtons.size(); i++) {

            Button btn = fragment.letterButtons.get(i);

            // if we have remaining words, display the next one
            if (i < flist.size()) {
                btn.setBackgroundResource(R.drawable.selector_button_backgorund);

                String word = flist.get(i);
                MaskedWord.isHintShown();
                btn.setText(word);

                fragment.updateButtonTag(btn, true);
            }
            else {
                // otherwise, we have an "empty" button
                btn.setBackgroundResource(R.drawable.selector_button_backgorund_empty_letter);
                btn.setText("");
                fragment.updateButtonTag(btn, false);
            }
        }
    }

    /**
     * Returns true if all of the item's words are solved; the solved word is then recorded as known.
     */
    public boolean checkAndReveal(GameFragment2 fragment) {
        // A negative position returns false and records nothing. The recorded key comes from
        // puzzleState.words at the shuffled answer index for this position, not from a MaskedWord.
        // A null letter list also counts as complete.
        int itemId = fragment.position;
        if (itemId < 0) return false;

        boolean complete = (findFirstUnsolved(lettersByItem.get(fragment.position)) == null);
        if (complete) {
            int idx = puzzleState.getAnswerIndex(fragment.position);
            recordAnswer(puzzleState.words.get(idx).key, true);
        }
        return complete;
    }

    /**
     * Displays the prefix and all of the item's words.
     */
    public void showAnswerText(GameFragment2 fragment) {

        // The prefix is taken from the first word's listener and placed before the joined words,
        // and the whole string is parsed as HTML once. bindItemView instead converts each word on
        // its own and adds the prefix unparsed.
        List<MaskedWord> lst = lettersByItem.get(fragment.position);
        if(lst == null)
            return;

        String result = "";
        for (int i = 0; i < lst.size(); i++) {
            MaskedWord sw2 = lst.get(i);
            result = StringUtils.newBuilder(result).append(sw2.toHtml()).toString();
        }
        result = lst.get(0).listener.prefix + result;
        fragment.translationText.setText(AppUtils.fromHtml(result));
    }

    @Override
    public void onComplete(boolean animateResults) {
        super.onComplete(animateResults);

        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }

    @Override
    public void onBitmap( int imageId, Bitmap b ) {
        // The bitmap is applied only if a view was registered for this id and is still alive. The
        // entry is deleted either way, so a later bitmap for the same id is ignored unless the
        // view is registered again.
        WeakReference<ImageView> weakImage = imageViews.get(imageId);
        if ( weakImage != null) {
            // make sure it was not GCed
            if (weakImage.get() != null) {
                weakImage.get().setImageBitmap(b);
            }
            imageViews.delete(imageId);
        }
    }

    @Override
    public void onEvent(BaseGameFragment fragment) {
        // A null fragment passes the cast and is then skipped. Otherwise the current word is
        // refreshed without forcing or animation.
        GameFragment2 frag = (GameFragment2) fragment;
        if (frag != null) {
            revealItem(frag, false, false);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void bindItemView(GameFragment2 fragment, List<MaskedWord> lst) {
        MaskedWord sw = findFirstUnsolved(lst);

        // Update the image
        ImageView image = fragment.wordImage;
        int imageId = sw.listener.key;
        imageViews.put(imageId, new WeakReference<>(image));
        session.loadImagesAround( imageId, puzzleState.answerIndices, this );

        List<String> flist = sw.getDisplayWords();
        // update each letter button
        for (int i = 0; i < fragment.letterButtons.size(); i++) {
            Button btn = fragment.letterButtons.get(i);

            // if we have remaining words, display the next one
            if (i < flist.size()) {
                btn.setBackgroundResource(R.drawable.selector_button_backgorund);

                String word = flist.get(i);
                MaskedWord.isHintShown();
                btn.setText(word);

                fragment.updateButtonTag(btn, true);
            } else {
                // otherwise, we have an "empty" button
                btn.setBackgroundResource(R.drawable.selector_button_backgorund_empty_letter);
                btn.setText("");
                fragment.updateButtonTag(btn, false);
            }
        }

        String result = "";

        for (int i = 0; i < lst.size(); i++) {
            MaskedWord sw2 = lst.get(i);
            // Each word's HTML is converted to plain text separately, so the prefix and the result
            // are set as plain text, not parsed as HTML.
            result = StringUtils.newBuilder(result).append(AppUtils.fromHtml(sw2.toHtml())).toString();
        }

        String prefix = sw.listener.prefix;
        fragment.translationText.setText(prefix + result);
    }

    public boolean pendingRefresh = false;

    /**
     * Does nothing when the item has no unsolved word. Otherwise puzzleState decides, by the
     * current word's key, whether to refresh.
     */
    public void revealItem(GameFragment2 fragment, boolean force, boolean animate) {
        MaskedWord sw = findFirstUnsolved(lettersByItem.get(fragment.position));
        if (sw == null) return;
        SnapshotEntry item = sw.listener;
        if (item != null) {
            puzzleState.refreshIfStale(item.key, force, animate);
        }
    }

    @Override
    public void setPosition(ViewPager holder, int position) {
        // The new position is stored first. A refresh happens only when the position changed and
        // the page's fragment exists with a non-negative position.
        boolean reShown = (position != this.position);
        this.position = position;

        GameFragment2 fragment = (GameFragment2) lesson.getPage(position);
        if (!reShown || fragment == null || fragment.position < 0) return;

        revealItem(fragment, false, false);
    }

    @Override
    public void endRound() {
        imageViews.clear();
        lettersByItem.clear();
        super.endRound();
    }

    /**
     * Keyed by page position (fragment.position). In each list the first incomplete entry is the
     * active word.
     */
    public final SparseArray<List<MaskedWord>> lettersByItem = new SparseArray<>();
    public boolean punctuation = false;
    /**
     * When true, revealNextLetter still returns the letter but records nothing.
     */
    public boolean revealDisabled = false;
    /** Whether the slow-play button was in front when the last page moved on (GameFragment2.finishSetup). */
    public boolean slowPlayShown = false;

    @Override
    public void attachSession(DataListeners.DataListener session) {
        super.attachSession(session);
    }

    static final class PuzzleState extends WordLoader {
        public static final GameData.GameType GAME_TYPE = GameData.GameType.GAMETYPE_LISTEN_WRITE;

        public final List<Integer> answerIndices = new ArrayList<>();
        public Set<Character> letterSet = null;
        public Random random = null;
        public List<Integer> shuffledOrder = null;

        // per word, the end offsets of its chunks; each chunk holds at most 10 distinct letters
        public final List<List<Integer>> wordSplits = new ArrayList<>();

        // total amount of letters in the word list
        public int totalLength = 0;

        @Override
        public void loadSoundFiles(List<Integer> fileOrder) {
            shuffledOrder = fileOrder;
        }

        @Override
        public GameData.GameType getStatsType() {
            return GAME_TYPE;
        }

        @Override
        public List<Integer> getWordIds() {
            return shuffledOrder;
        }

        public PuzzleState(WordLoader.Options options) {
            super(options);
        }

        @Override
        public void onAllLoaded() {
            random = createRandom(false);

            // Built only once, so later onAllLoaded calls keep the first set. Each character is
            // taken from the lowercased name at the same index as in the original name.
            if (letterSet == null) {
                letterSet = new HashSet<>();
                for (SnapshotEntry w : words) {
                    String name = w.name;
                    for (int i = 0; i < name.length(); i++) {
                        letterSet.add(AppUtils.toLowerCaseFinnish(name).charAt(i));
                    }
                }

                // add letters from a fallback string until there are at least 10
                try {
                    // Letters of the fallback string are added as they are, not lowercased, until
                    // the set holds 10. Duplicates do not raise the count. Any exception leaves
                    // the set smaller.
                    if (letterSet.size() < 10) {
                        String repl = AppUtils.getFinnishString(options.context, R.string.not_enough_words);
                        if ((repl != null) && (repl.length() > 0)) {
                            for (int i = 0; i < repl.length(); i++) {
                                Character character = repl.charAt(i);

                                if (Character.isLetter(character) ) {
                                    letterSet.add(character);
                                    if (letterSet.size() >= 10) break;
                                }
                            }
                        }
                    }
                }
                catch (Exception ignore) {}
            }

            answerIndices.clear();
            // one index per word
            int nWords = words.size();
            for (int i = 0; i < nWords; i = StringUtils.appendAndCount(i, answerIndices, i, 1));

            // weight each word by its progress state
            if ((shuffledOrder == null) || (shuffledOrder.size() != nWords)) {
                shuffledOrder = new ArrayList<>();
                for (int i = 0; i < nWords; i++) {
                    final WordProgress.WordStatus stats = getWordState(words.get(i).key);
                    shuffledOrder.add(QuizItem.chooseDelay(stats, random));
                }
            }
            AppUtils.shuffleByWeight(answerIndices, shuffledOrder, random);
            // move the preselected word to the front
            if (parentId != -1) {
                final int favorite = words.indexOf( AppUtils.findByEntryId(words, parentId) );
                if (favorite >= 0) {
                    final int index = answerIndices.indexOf(favorite);
                    if ((index >= 0) && (answerIndices.size() > 0)) {
                        final int first = answerIndices.get(0);
                        answerIndices.set(0, favorite);
                        answerIndices.set(index, first);
                    }
                }
            }

            // split up the words into chunks of unique letters
            wordSplits.clear();
            for (int i = 0; i < words.size(); i++) {
                List<Integer> spl = new ArrayList<>();
                wordSplits.add(spl);
                String name = words.get(i).name;
                int currentOffset = 0;
                while (true) {
                    // Each chunk grows until it holds 10 distinct characters or the word ends, and
                    // the exclusive end offset is recorded. Unlike letterSet, case is kept. For
                    // example, "abcdefghijkl" gives [10, 12], twelve "a"s give [12], and an empty
                    // name gives [0].
                    Set<Character> split = new HashSet<>(name.length() - currentOffset);
                    int index = 0;
                    while ((split.size() < 10) && (currentOffset + index < name.length())) {
                        char aChar = name.charAt(currentOffset + index);
                        split.add(aChar);
                        index++;
                    }
                    currentOffset += index;
                    spl.add(currentOffset);
                    if (currentOffset >= name.length()) {
                        break;
                    }
                }
            }

            // Counts every character of every name, including repeats.
            totalLength = 0;
            for (int i = 0; i < words.size(); i++) {
                totalLength += words.get(i).name.length();
            }
        }

        /**
         * Maps a page position to a word index. A position at or beyond the word count throws
         * IndexOutOfBoundsException.
         */
        public int getAnswerIndex(int itemId) {
            return answerIndices.get(itemId);
        }
    }

    /**
     * A null wispManager throws IllegalArgumentException. Sound and images both come from
     * wispManager sources, images are sized from the listener's width and height, and the seed is
     * passed through to the loader.
     */
    static private PuzzleState.Options createOptions(DataListeners<PuzzleAnswerAdapter> dataListener, Context context, int entryId, DataLoader wispManager, int seed) {
        final PuzzleState.Options options = new PuzzleState.Options();
        options.context = context;

        if (wispManager == null) throw new IllegalArgumentException("wispManager cannot be null");
        options.wordId = entryId;
        options.stripPrefix = true;
        if (wispManager == null) throw new IllegalStateException("setWISPManager() not called");
        options.useSound = true;
        options.soundConfig = wispManager.getSource(GameData.MediaType.SOUND);
        WordLoader.CacheMode cacheMode = WordLoader.CacheMode.CACHE_FEW;
        options.cacheMode = cacheMode;

        int width = dataListener.width;
        int height = dataListener.height;

        if (wispManager == null) throw new IllegalStateException("setWISPManager() not called");
        options.useImages = true;
        options.imageConfig = wispManager.getSource(GameData.MediaType.IMAGE);
        options.imageWidth = width;
        options.imageHeight = height;
        options.useStats = true;
        options.seed = seed;
        return options;
    }
}
