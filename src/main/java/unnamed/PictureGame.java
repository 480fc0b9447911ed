package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Quiz item of the listen-and-choose game: each page plays a word and asks for its picture among
 * four cards. The word of the current page plays when the page comes up; wrong picks are kept by
 * position, so a recreated page shows them again, and each pick is scored once.
 */
public final class PictureGame extends QuizItem implements WordLoader.BitmapCallback {

    /** The same object as the inherited session, with its concrete type. */
    public final Content content;
    /** The image views that show each entry, by entry key, across pages; held weakly. */
    public final SparseArray<Set<WeakReference<ImageView>>> imageViews = new SparseArray<>();
    /** Per page position, the keys of the options picked wrongly there. */
    public final SparseArray<Set<Integer>> wrongChoices = new SparseArray<>();
    /** Positions whose word was found. */
    public final SparseBooleanArray solved = new SparseBooleanArray();
    /** Whether the slow button was in front when the last page was finished; words then play slowly. */
    public boolean ready;

    public PictureGame(DataListeners<PictureGame> lesson, Context context, int category, DataLoader loader, int seed) {
        super(lesson, new Content(GameController.createOptions(lesson, context, category, loader, seed), lesson.getGameType()));
        content = (Content) session;
    }

    /** The number of questions, which is the progress bar's maximum. */
    public int getItemCount() {
        return content.questions.size();
    }

    public SnapshotEntry getQuestion(int position) {
        return content.questions.get(content.order.get(position));
    }

    /** Plays the word of the page; force plays it even with sound off. */
    public void playSound(GameLetterFragment fragment, boolean force, boolean slow) {
        content.refreshIfStale(getQuestion(fragment.position).key, force, slow);
    }

    /** The word of a page plays when the page becomes the current one. */
    @Override
    public void setPosition(ViewPager pager, int position) {
        boolean changed = position != this.position;
        super.setPosition(pager, position);
        if (changed && isFinished && position >= 0 && position < getItemCount()) {
            content.refreshIfStale(getQuestion(position).key, false, ready);
        }
    }

    /**
     * A pick is right when it is the page's word or another word of the same name. The first pick
     * of each option is scored on the page's word.
     */
    public boolean selectChoice(GameLetterFragment fragment, int key) {
        SnapshotEntry word = getQuestion(fragment.position);
        SnapshotEntry picked = findChoice(fragment, key);
        boolean correct = word.key == key || (picked != null && word.name.equals(picked.name));
        Set<Integer> wrong = wrongChoices.get(fragment.position);
        if (correct) {
            if (!solved.get(fragment.position)) {
                solved.put(fragment.position, true);
                recordAnswer(word.key, true);
            }
        } else {
            if (wrong == null) {
                wrong = new HashSet<>();
                wrongChoices.put(fragment.position, wrong);
            }
            if (wrong.add(key)) {
                recordAnswer(word.key, false);
            }
        }
        return correct;
    }

    /** Once the word is found, every card of the page shows its word in Finnish. */
    public void updateLabel(GameLetterFragment fragment) {
        for (TextSwitcher switcher : fragment.textSwitchers) {
            updateSwitcherText(fragment, switcher);
        }
    }

    /** A picked card shows its word in Finnish. */
    public void updateSwitcherText(GameLetterFragment fragment, TextSwitcher switcher) {
        SnapshotEntry choice = findChoice(fragment, switcher.getId());
        if (choice != null) {
            switcher.setText(choice.name);
        }
    }

    public final SnapshotEntry findChoice(GameLetterFragment fragment, int key) {
        for (SnapshotEntry choice : content.answerSets.get(content.order.get(fragment.position))) {
            if (choice.key == key) {
                return choice;
            }
        }
        return null;
    }

    /** Hands a bitmap to every live image view of the entry. */
    @Override
    public void onBitmap(int key, Bitmap bitmap) {
        Set<WeakReference<ImageView>> views = imageViews.get(key);
        if (views == null) {
            return;
        }
        for (Iterator<WeakReference<ImageView>> it = views.iterator(); it.hasNext(); ) {
            ImageView view = it.next().get();
            if (view == null) {
                it.remove();
            } else {
                view.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void endRound() {
        imageViews.clear();
        wrongChoices.clear();
        solved.clear();
        super.endRound();
    }

    /** The questions (each word once) with their four options, in the order of Choices. */
    public static final class Content extends GameController.Choices {
        public final List<SnapshotEntry> questions = new ArrayList<>();
        public final List<List<SnapshotEntry>> answerSets = new ArrayList<>();

        public Content(Options options, GameData.GameType gameType) {
            super(options, gameType);
        }

        @Override
        public void onAllLoaded() {
            super.onAllLoaded();
            questions.clear();
            answerSets.clear();
            for (int i = 0; i < words.size(); i++) {
                questions.add(words.get(i));
                List<SnapshotEntry> options = new ArrayList<>(4);
                for (int index : pickOptions(i, 4)) {
                    options.add(words.get(index));
                }
                answerSets.add(options);
            }
        }
    }
}
