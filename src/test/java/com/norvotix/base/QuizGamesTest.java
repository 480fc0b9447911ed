/*
 * Plays the choice games through the same path the main screen uses and checks picks, page turns,
 * the ripple tint and the round's stats. Each test gets a fresh stub server and a first-run
 * MainActivity. play looks up the Pets sub-category, calls startGame, follows GameLS and then
 * Game, and returns the session's lesson. The fields loader and game are set by play and read by
 * the tests afterwards. The helpers right and wrong find an option by matching its view id to a
 * word key. word reads the current question differently for PictureGame and GameController
 * lessons. colour turns the ripple's ARGB value back into a resource id so that assertions can
 * compare ids.
 */
package com.norvotix.base;

import static com.norvotix.base.StartupTest.firstRun;
import static com.norvotix.base.StartupTest.follow;
import static com.norvotix.base.StartupTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import com.norvotix.base.ui.components.MaterialButton;
import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.finnish.R;
import stubserver.StubServer;
import unnamed.AppComponents;
import unnamed.DataListeners;
import unnamed.GameChoiceFragment;
import unnamed.GameData.GameType;
import unnamed.GameFragment;
import unnamed.GameLetterFragment;
import unnamed.RippleHelper;
import unnamed.SnapshotEntry;

/**
 * The three choice games as the main screen starts them (GameLS then Game) over the shipped
 * sub-category Pets: a right and a wrong pick on the page the lesson creates, and a round's end.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizGamesTest {
    private StubServer server;
    private ActivityController<MainActivity> main;
    /**
     * Set only by play; null until a test has started a game.
     */
    private ActivityController<?> loader;
    /**
     * Set only by play; null until a test has started a game.
     */
    private ActivityController<?> game;

    @Before
    public void start() throws Exception {
        server = StubServer.start(new File("stubs/server-files"));
        main = firstRun();
    }

    @After
    public void stop() {
        // Runs even when a test fails, so the next test can start a server again.
        server.stop();
    }

    @Test
    public void findImageScoresAPickAndTurnsThePageAfterTheRightOne() throws Exception {
        DataListeners<?> lesson = play(GameType.GAMETYPE_FIND_IMAGE);
        GameFragment page = (GameFragment) lesson.getPage(0);
        // The next page's options are passed as a lambda because page 1 may only be read after the
        // page has turned.
        pickRightThenWrong(lesson, page.optionCards, () -> ((GameFragment) lesson.getPage(1)).optionCards);
    }

    @Test
    public void chooseWordScoresAPickAndTurnsThePageAfterTheRightOne() throws Exception {
        DataListeners<?> lesson = play(GameType.GAMETYPE_CHOOSE_WORD);
        GameChoiceFragment page = (GameChoiceFragment) lesson.getPage(0);
        pickRightThenWrong(lesson, page.choiceButtons, () -> ((GameChoiceFragment) lesson.getPage(1)).choiceButtons);
    }

    @Test
    public void listenChooseScoresAPickAndTurnsThePageAfterTheRightOne() throws Exception {
        DataListeners<?> lesson = play(GameType.GAMETYPE_LISTEN_CHOOSE);
        GameLetterFragment page = (GameLetterFragment) lesson.getPage(0);
        pickRightThenWrong(lesson, page.cardViews, () -> ((GameLetterFragment) lesson.getPage(1)).cardViews);
    }

    /** The picked card's picture takes the answer's colour where the ripple, drawn frame by frame, has spread. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listenChooseTintsThePickedPictureUnderTheRipple() throws Exception {
        DataListeners<?> lesson = play(GameType.GAMETYPE_LISTEN_CHOOSE);
        GameLetterFragment page = (GameLetterFragment) lesson.getPage(0);
        View right = right(lesson, page.cardViews);
        // cardViews and imageViews are parallel lists, so the right card's index picks its
        // picture.
        ImageView image = page.imageViews.get(page.cardViews.indexOf(right));
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel before the click is the baseline the tinted frame must differ from.
        int plain = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        right.performClick();
        View window = game.get().getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // 24 frames of 25 ms each give 600 ms of animation, and the whole window is drawn every
        // frame so the ripple advances as it would on screen.
        for (int i = 0; i < 24; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            window.draw(new Canvas(frame));
        }
        Bitmap drawn = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(drawn));
        // Only the centre pixel is compared, so the ripple must have spread at least that far.
        assertNotEquals(plain, drawn.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    /**
     * A wrong pick, then the right ones to the last page: the end shows 3 of 4 words known, and
     * the statistics, opened before, count the round when opened again.
     */
    @Test
    public void theRoundEndsWithItsScoreAndReturnsToTheMainScreen() throws Exception {
        // Before any round the words-seen count reads "0".
        assertEquals("0", text(stats(), R.id.tv_stats_ws_tw));
        DataListeners<?> lesson = play(GameType.GAMETYPE_LISTEN_CHOOSE);
        int pages = lesson.getCount();
        // One wrong pick on page 0, then a right pick on each of the 4 pages. That page's word
        // still counts as wrong, which gives 3 right, 1 wrong and 4 words seen below.
        click(wrong(lesson, ((GameLetterFragment) lesson.getPage(0)).cardViews));
        for (int i = 0; i < pages; i++) {
            click(right(lesson, ((GameLetterFragment) lesson.getPage(i)).cardViews));
        }
        Activity screen = game.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_end_game).getVisibility());
        // The difficulty value is what the end screen shows as the score.
        assertEquals(750, lesson.stats.difficulty);
        assertEquals("750", text(screen, R.id.textViewScore));

        click(screen.findViewById(R.id.imageButtonEndH));
        StartupTest.back(game, loader);
        StartupTest.back(loader, main);
        // Leaving the end screen and backing out to the main screen must drop the finished lesson
        // from the session.
        assertEquals(null, AppComponents.getInstance().session.lesson);
        // A new StatsActivity, so the counts are read fresh after the round.
        Activity stats = stats();
        assertEquals("3", text(stats, R.id.tv_stats_ta_right));
        assertEquals("1", text(stats, R.id.tv_stats_ta_wrong));
        assertEquals("4", text(stats, R.id.tv_stats_ws_tw));
    }

    private static Activity stats() throws Exception {
        Activity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
        // Lets queued work fill in the views before the texts are read.
        idle();
        return stats;
    }

    /** As the main screen's game strip does: startGame with the sub-category and the game type. */
    private DataListeners<?> play(GameType type) throws Exception {
        SnapshotEntry pets = null;
        for (SnapshotEntry e : AppComponents.getInstance().loaders.categoryLoader.loader.dataSource.subCategories) {
            // Keeps the last sub-category described exactly as "Pets".
            if (e.description.equals("Pets")) pets = e;
        }
        main.get().startGame(pets.parentId, pets.key, -1, type);
        loader = follow(main.get(), GameLSActivity.class, 1);
        // The words load on the app's threads before GameLS starts the game.
        for (int i = 0; i < 20 && shadowOf(loader.get()).peekNextStartedActivityForResult() == null; i++) {
            idle();
        }
        game = follow(loader.get(), GameActivity.class, 4);
        DataListeners<?> lesson = AppComponents.getInstance().session.lesson;
        assertEquals(type, lesson.getGameType());
        // Every game over Pets is expected to have 4 pages.
        assertEquals(4, lesson.getCount());
        return lesson;
    }

    /**
     * A right pick colours the option, locks the page and turns to the next; a wrong pick there
     * colours only itself and leaves the others open. Each counts once in the round's stats.
     */
    private void pickRightThenWrong(DataListeners<?> lesson, List<? extends View> first, Pages next) throws Exception {
        View right = right(lesson, first);
        right.performClick();
        assertEquals(R.color.choice_correct, colour(right));
        // After a right pick, every option on the page is locked, not just the picked one.
        for (View option : first) assertFalse(option.isEnabled());
        // The page turns once the answer's ripple and the word's sound are over.
        for (int i = 0; i < 4 && lesson.position == 0; i++) idle();
        assertEquals(1, lesson.position);
        assertEquals(1, lesson.stats.correctCount);

        List<? extends View> options = next.get();
        View wrong = wrong(lesson, options);
        wrong.performClick();
        assertEquals(R.color.choice_wrong, colour(wrong));
        assertFalse(wrong.isEnabled());
        assertTrue(right(lesson, options).isEnabled());
        assertEquals(1, lesson.stats.wrongCount);
        int wrongs = 0;
        // The wrong counts are summed over all the session's words, so exactly one word carries
        // the single wrong pick.
        for (SnapshotEntry e : lesson.quizItem.session.words) wrongs += lesson.stats.wrongByWord.get(e.key);
        assertEquals(1, wrongs);
        // A wrong pick leaves the lesson on the same page.
        assertEquals(1, lesson.position);
    }

    /**
     * Defers reading the next page's options until after the page has turned.
     */
    private interface Pages {
        List<? extends View> get();
    }

    /** The option of the current page's word (the options carry the keys of their words). */
    private static View right(DataListeners<?> lesson, List<? extends View> options) {
        int key = word(lesson).key;
        // The options use their words' keys as view ids, so the id comparison finds the answer.
        for (View option : options) if (option.getId() == key) return option;
        throw new AssertionError("no right option");
    }

    private static View wrong(DataListeners<?> lesson, List<? extends View> options) {
        SnapshotEntry word = word(lesson);
        for (View option : options) {
            for (SnapshotEntry e : lesson.quizItem.session.words) {
                // An option counts as wrong only if its word's name differs from the current
                // word's name, so a second word with the same name is never taken as wrong.
                if (e.key == option.getId() && !e.name.equals(word.name)) return option;
            }
        }
        throw new AssertionError("no wrong option");
    }

    private static SnapshotEntry word(DataListeners<?> lesson) {
        // Picture games look up the question by position; otherwise the word comes from the
        // controller's choices.
        if (lesson.quizItem instanceof unnamed.PictureGame) {
            return ((unnamed.PictureGame) lesson.quizItem).getQuestion(lesson.position);
        }
        return ((unnamed.GameController) lesson.quizItem).choices.getWordAt(lesson.position);
    }

    /** The colour resource of the answer ripple over the option. */
    private static int colour(View option) {
        // Options are either MaterialButton or RippleCardView; the ripple colour is read from
        // whichever helper the view has.
        RippleHelper ripple = option instanceof MaterialButton ? ((MaterialButton) option).rippleHelper
                : ((RippleCardView) option).rippleHelper;
        int colour = ripple.overlayRipple.color;
        if (colour == option.getContext().getColor(R.color.choice_correct)) return R.color.choice_correct;
        if (colour == option.getContext().getColor(R.color.choice_wrong)) return R.color.choice_wrong;
        // Any other colour is returned raw, so an assertion failure shows the actual value.
        return colour;
    }

    private static void click(View view) throws Exception {
        view.performClick();
        // Two idle passes after the click, so tasks queued during the first pass also run before
        // the next step.
        idle();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
