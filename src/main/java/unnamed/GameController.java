package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Quiz item of the find-image and choose-word games: each page asks for one word of the
 * sub-category among a few options. Choices orders the questions and picks the options; the picks
 * of each page are kept by position, so a recreated page shows them again, and each pick is scored
 * once. Bitmaps go to the pages that show them.
 */
public final class GameController extends QuizItem implements WordLoader.BitmapCallback {

    /** The same object as the inherited session, with its concrete type. */
    public final Choices choices;
    /** Per page position, the options picked there: entry key -> right. */
    public final SparseArray<SparseBooleanArray> answers = new SparseArray<>();
    /** Positions whose question was answered right. */
    public final SparseBooleanArray answeredPositions = new SparseBooleanArray();
    /** The pages by the key of their question, held weakly. */
    public final SparseArray<WeakReference<BaseGameFragment<GameController>>> fragmentRefs = new SparseArray<>();

    public GameController(DataListeners<GameController> lesson, Context context, int category, DataLoader loader, int seed) {
        super(lesson, new Choices(createOptions(lesson, context, category, loader, seed), lesson.getGameType()));
        choices = (Choices) session;
    }

    /**
     * Four image options need all the images at hand; one image a page is loaded with its
     * neighbours in the question order.
     */
    public static WordLoader.Options createOptions(DataListeners<?> lesson, Context context, int category, DataLoader loader, int seed) {
        if (loader == null) throw new IllegalArgumentException("wispManager cannot be null");
        WordLoader.Options options = new WordLoader.Options();
        options.context = context;
        options.wordId = category;
        options.useImages = true;
        options.useSound = true;
        options.useStats = true;
        options.imageConfig = loader.getSource(GameData.MediaType.IMAGE);
        options.soundConfig = loader.getSource(GameData.MediaType.SOUND);
        options.cacheMode = lesson.getGameType() == GameData.GameType.GAMETYPE_CHOOSE_WORD
                ? WordLoader.CacheMode.CACHE_FEW : WordLoader.CacheMode.CACHE_ALL;
        options.imageWidth = lesson.width;
        options.imageHeight = lesson.height;
        options.seed = seed;
        return options;
    }

    /** Binds a find-image page to its question: the word's key, the options' cards and images. */
    public void initFragment(GameFragment fragment, Pair<Integer, List<Integer>> question, boolean isNew) {
        SnapshotEntry word = choices.getEntry(question.first);
        if (isNew) {
            fragment.wordTextView.setId(word.key);
        }
        fragmentRefs.put(word.key, new WeakReference<BaseGameFragment<GameController>>(fragment));
        SparseBooleanArray picks = answers.get(fragment.position);
        boolean solved = answeredPositions.get(fragment.position);
        List<Integer> keys = new ArrayList<>(question.second.size());
        for (int i = 0; i < question.second.size() && i < fragment.optionCards.size(); i++) {
            SnapshotEntry option = choices.getEntry(question.second.get(i));
            keys.add(option.key);
            // The find helpers of the page match the card, its image and its label by id.
            fragment.optionCards.get(i).setId(option.key);
            fragment.guessImages.get(i).setId(option.key);
            fragment.guessLabels.get(i).setId(option.key);
            fragment.guessLabels.get(i).setText(option.description);
            if (picks != null && picks.indexOfKey(option.key) >= 0) {
                fragment.optionHolders.get(i).showState(picks.get(option.key), true);
            }
            fragment.optionCards.get(i).setEnabled(!solved);
        }
        choices.loadImagesFor(keys, this);
    }

    /** Shows the question word whose key the word view holds. */
    public void refreshFragment(GameFragment fragment, int wordKey) {
        SnapshotEntry word = AppUtils.findByEntryId(choices.words, wordKey);
        fragment.wordTextView.setText(word == null ? "" : word.name);
    }

    /** A find-image pick: the card's label and image carry the picked entry's key. */
    public boolean checkAnswer(GameFragment fragment, TextView text, ImageView image) {
        boolean correct = recordPick(fragment.position, text != null ? text.getId() : image.getId());
        if (correct) {
            choices.refreshIfStale(choices.getWordAt(fragment.position).key, false, false);
        }
        return correct;
    }

    /** A choose-word pick: the button carries the picked entry's key. */
    public boolean isCorrectAnswer(GameChoiceFragment fragment, Button button) {
        return recordPick(fragment.position, button.getId());
    }

    /**
     * A pick is right when it is the question word or another word of the same name. The first
     * pick of each option is scored on the question word; later calls for it only answer.
     */
    public final boolean recordPick(int position, int key) {
        SnapshotEntry word = choices.getWordAt(position);
        SnapshotEntry picked = AppUtils.findByEntryId(choices.words, key);
        boolean correct = word.key == key || (picked != null && word.name.equals(picked.name));
        SparseBooleanArray picks = answers.get(position);
        if (picks == null) {
            picks = new SparseBooleanArray();
            answers.put(position, picks);
        }
        if (picks.indexOfKey(key) < 0) {
            picks.put(key, correct);
            recordAnswer(word.key, correct);
            if (correct) {
                answeredPositions.put(position, true);
            }
        }
        return correct;
    }

    /** The wait after a right pick: the length of the word's sound, 1000 ms when unknown. */
    public int getAnswerDelay(BaseGameFragment<GameController> fragment) {
        int delay = 1000;
        try {
            Integer length = choices.lookupWordId(choices.getWordAt(fragment.position).key);
            if (length != null && length > 0) {
                delay = length;
            }
        } catch (Exception ignored) {
        }
        return delay;
    }

    /** The number of questions, which is the progress bar's maximum. */
    public int getProgress() {
        return choices.order.size();
    }

    /** Hands a bitmap to the image of each live page that shows the entry. */
    @Override
    public void onBitmap(int key, Bitmap bitmap) {
        for (int i = fragmentRefs.size() - 1; i >= 0; i--) {
            BaseGameFragment<GameController> page = fragmentRefs.valueAt(i).get();
            if (page == null) {
                fragmentRefs.removeAt(i);
            } else if (page instanceof GameChoiceFragment) {
                ImageView image = ((GameChoiceFragment) page).wordImage;
                if (fragmentRefs.keyAt(i) == key && image != null) {
                    image.setImageBitmap(bitmap);
                }
            } else if (((GameFragment) page).guessImages != null) {
                for (ImageView image : ((GameFragment) page).guessImages) {
                    if (image.getId() == key) {
                        image.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    @Override
    public void endRound() {
        answers.clear();
        answeredPositions.clear();
        fragmentRefs.clear();
        super.endRound();
    }

    /**
     * The words of the lesson in question order, weighted by how well each is known, with the
     * options of each question.
     */
    public static class Choices extends WordLoader {
        public final GameData.GameType gameType;
        /** Word indexes in question order. */
        public final List<Integer> order = new ArrayList<>();
        /** Weights of the order: a saved game's (loadSoundFiles) or made from the word states. */
        public List<Integer> weights;
        /** The question of each position: the word's index and the options' indexes. */
        public final SparseArray<Pair<Integer, List<Integer>>> questions = new SparseArray<>();
        public Random random;

        public Choices(Options options, GameData.GameType gameType) {
            super(options);
            this.gameType = gameType;
        }

        @Override
        public void loadSoundFiles(List<Integer> weights) {
            this.weights = weights;
        }

        @Override
        public List<Integer> getWordIds() {
            return weights;
        }

        @Override
        public GameData.GameType getStatsType() {
            return gameType;
        }

        @Override
        public void onAllLoaded() {
            random = createRandom(false);
            questions.clear();
            order.clear();
            for (int i = 0; i < words.size(); i++) {
                order.add(i);
            }
            if (weights == null || weights.size() != words.size()) {
                weights = new ArrayList<>(words.size());
                for (SnapshotEntry word : words) {
                    weights.add(QuizItem.chooseDelay(getWordState(word.key), random));
                }
            }
            AppUtils.shuffleByWeight(order, weights, random);
            // The word the session focuses on comes first.
            if (parentId != -1) {
                int first = words.indexOf(AppUtils.findByEntryId(words, parentId));
                int index = order.indexOf(first);
                if (first >= 0 && index >= 0) {
                    order.set(index, order.get(0));
                    order.set(0, first);
                }
            }
        }

        public SnapshotEntry getEntry(int index) {
            return words.get(index);
        }

        /** The question word of a page. */
        public SnapshotEntry getWordAt(int position) {
            return words.get(order.get(position % order.size()));
        }

        /** The question of a page, made once per round: first its word, second count options. */
        public Pair<Integer, List<Integer>> getQuestion(int position, int count) {
            Pair<Integer, List<Integer>> question = questions.get(position);
            if (question == null) {
                int answer = order.get(position % order.size());
                question = new Pair<>(answer, pickOptions(answer, count));
                questions.put(position, question);
            }
            return question;
        }

        /**
         * The word's index and count - 1 others in random order, of other names while there are
         * enough; a lesson of fewer words repeats them.
         */
        public final List<Integer> pickOptions(int answer, int count) {
            List<Integer> others = new ArrayList<>();
            List<Integer> sameName = new ArrayList<>();
            for (int i = 0; i < words.size(); i++) {
                if (i != answer) {
                    (words.get(i).name.equals(words.get(answer).name) ? sameName : others).add(i);
                }
            }
            AppUtils.shuffleList(others, random);
            others.addAll(sameName);
            List<Integer> options = new ArrayList<>(count);
            options.add(answer);
            for (int i = 0; options.size() < count && i < others.size(); i++) {
                options.add(others.get(i));
            }
            for (int i = 0; options.size() < count; i++) {
                options.add(options.get(i));
            }
            AppUtils.shuffleList(options, random);
            return options;
        }
    }
}
