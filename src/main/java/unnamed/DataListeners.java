package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;

import com.norvotix.base.ui.components.UserViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One lesson: a game of one type over the words of one sub-category. SessionHolder.startLesson
 * makes the subclass for the game type; it builds the quiz item (the controller of the pages) and
 * the pages, which FragmentStatePager shows. The lesson is the pager's page listener and page
 * transformer: it hands the position to the quiz item, the slide to the pages, and the progress,
 * the end of the game and messages to its callbacks (GameActivity).
 */
public abstract class DataListeners<T extends QuizItem> implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    /** Hears how loading the lesson's words ends (QuizItem.attachSession). */
    public interface DataListener {
        void onSuccess();

        void onFatalError(Exception e);

        void onUpdateProgress(int percent, int value);
    }

    /** The host of the game pages. */
    public interface Callback {
        void showMessage(MessageDialogFragment.MessageType type, String title, String message);

        void onProgressChanged(int progress, int max);

        void onActivityFinished();
    }

    /** Hears when the lesson is paused (false) or goes on (true); NotifyListenerTask calls it. */
    public interface Listener {
        void onEnabledChanged(boolean enabled);
    }

    /** The answers of one round. */
    public static class LessonStats {
        public final QuizItem item;
        /** The stored score of the sub-category before this round (QuizItem.updateStats). */
        public int score;
        /** This round's points on a 1000 scale (QuizItem.updateStats). */
        public int difficulty;
        public int correctCount;
        public int wrongCount;
        /** Wrong answers by word key. */
        public final SparseIntArray wrongByWord = new SparseIntArray();

        public LessonStats(QuizItem item) {
            this.item = item;
        }
    }

    /**
     * Auto-play: each step lets the current page move on (the vocabulary page turns to the next
     * word). The lesson posts it after the page's delay.
     */
    public static class Controller implements Runnable {
        public final QuizItem quizItem;

        /** A new controller starts the stats of the quiz item's round. */
        public Controller(QuizItem quizItem) {
            this.quizItem = quizItem;
            quizItem.lesson.stats = new LessonStats(quizItem);
        }

        /** The current page's delay before the next step. */
        public int getDelay() {
            DataListeners<?> lesson = quizItem.lesson;
            BaseGameFragment<?> page = lesson.getPage(lesson.position);
            return page == null ? BaseGameFragment.AUTO_PLAY_DELAY : page.getAutoPlayDelay();
        }

        @Override
        public void run() {
            DataListeners<?> lesson = quizItem.lesson;
            if (!lesson.autoPlaying || lesson.paused) {
                return;
            }
            BaseGameFragment<?> page = lesson.getPage(lesson.position);
            if (page != null) {
                page.onAutoPlay();
            }
        }
    }

    /** The sub-category whose words the lesson plays. */
    public final int category;
    /** The media sources of the level packs. */
    public final DataLoader loader;

    public T quizItem;
    public Controller controller;
    public LessonStats stats;
    /** Per-word weights from a saved game, or null; the seed of the word order, -1 for none. */
    public List<Integer> weights;
    public int randomSeed = -1;
    /** Image size that setScreenSize derives from the screen. */
    public int width;
    public int height;

    public int position;
    public boolean paused;
    public boolean autoPlaying;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** WeakReferences to the callbacks (addListener). */
    public final List<WeakReference<Callback>> listeners = new ArrayList<>();
    public WeakReference<Listener> listenerRef;
    public WeakReference<ViewPager> viewPagerRef;

    public DataListeners(int category, DataLoader loader) {
        this.category = category;
        this.loader = loader;
    }

    public abstract GameData.GameType getGameType();

    /** Number of pages. */
    public abstract int getCount();

    /** A new page; args already hold its position and become its arguments. createFragment(int)
     * then hands the page this lesson and its quiz item. */
    public abstract BaseGameFragment<T> createFragment(int position, Bundle args);

    public abstract T createQuizItem(Context context, int seed);

    /** Derives the lesson's sizes from the screen size; called before createQuizItem. */
    public abstract void setScreenSize(int width, int height);

    /** Lets a game switch off paging by swipe; by default the pager pages. */
    public void configurePager(UserViewPager pager) {
    }

    public BaseGameFragment<T> createFragment(int position) {
        Bundle args = new Bundle();
        args.putInt("frPos", position);
        BaseGameFragment<T> fragment = createFragment(position, args);
        fragment.setArguments(args);
        fragment.dataListeners = this;
        fragment.controller = quizItem;
        return fragment;
    }

    /** The page at i, if it was created; pages live in AppComponents.fragmentCache. */
    @SuppressWarnings("unchecked")
    public BaseGameFragment<T> getPage(int i) {
        return (BaseGameFragment<T>) AppComponents.getInstance().fragmentCache.get(getGameType(), i);
    }

    public ViewPager getPager() {
        return viewPagerRef == null ? null : viewPagerRef.get();
    }

    public void attachPager(UserViewPager pager) {
        viewPagerRef = new WeakReference<ViewPager>(pager);
        configurePager(pager);
    }

    public void addListener(Callback callback) {
        for (WeakReference<Callback> ref : listeners) {
            if (ref.get() == callback) {
                return;
            }
        }
        listeners.add(new WeakReference<>(callback));
    }

    /**
     * The current page counted from 1. GameActivity.validatePosition ends a lesson whose page
     * has no loaded word with result 9, so a list without words gives its message.
     */
    public int getPosition() {
        return position + 1;
    }

    /** Tells the quiz item which page is current. */
    public void setPosition(int position) {
        this.position = position;
        if (quizItem != null) {
            quizItem.setPosition(getPager(), position);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            handler.removeCallbacks(controller);
        }
        handler.post(new NotifyListenerTask(this, !paused));
    }

    /** The sub-category entry of the lesson, once the category tree is loaded. */
    public SnapshotEntry getCurrentEntry() {
        CategoryLoader2 categories = AppComponents.getInstance().loaders.categoryLoader;
        return categories == null ? null : categories.loader.findItem(category);
    }

    public void startAutoPlay() {
        autoPlaying = true;
        pauseAutoPlay();
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(controller);
    }

    /** Drops the pending auto-play step. */
    public void resetAutoPlay() {
        handler.removeCallbacks(controller);
    }

    /** Waits the current word's delay before the next auto-play step. */
    public void pauseAutoPlay() {
        if (!autoPlaying || controller == null) {
            return;
        }
        handler.removeCallbacks(controller);
        handler.postDelayed(controller, controller.getDelay());
    }

    public void updateProgress(int progress, int max) {
        for (int i = 0; i < listeners.size(); i++) {
            Callback callback = listeners.get(i).get();
            if (callback != null) {
                callback.onProgressChanged(progress, max);
            }
        }
    }

    /** Scores the round and tells the callbacks that the game is over. */
    public void finishGame() {
        stopAutoPlay();
        if (quizItem != null && stats != null) {
            quizItem.updateStats(stats);
        }
        for (int i = 0; i < listeners.size(); i++) {
            Callback callback = listeners.get(i).get();
            if (callback != null) {
                callback.onActivityFinished();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        BaseGameFragment<T> old = this.position != position ? getPage(this.position) : null;
        if (old != null) {
            old.onPageHidden();
        }
        setPosition(position);
        BaseGameFragment<T> page = getPage(position);
        if (page != null) {
            page.onPageShown();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Hands each page its slide: 0 in the middle, -1 and 1 one page off to either side. */
    @Override
    public void transformPage(View page, float slide) {
        Object tag = page.getTag();
        if (tag instanceof Integer) {
            BaseGameFragment<T> fragment = getPage((Integer) tag);
            if (fragment != null) {
                fragment.onSlide(page, slide);
            }
        }
    }
}
