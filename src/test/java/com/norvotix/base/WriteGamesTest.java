package com.norvotix.base;

import static com.norvotix.base.StartupTest.back;
import static com.norvotix.base.StartupTest.find;
import static com.norvotix.base.StartupTest.firstRun;
import static com.norvotix.base.StartupTest.follow;
import static com.norvotix.base.StartupTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.norvotix.finnish.R;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;
import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.BaseGameFragment;
import unnamed.DataListeners;
import unnamed.GameData.GameType;
import unnamed.GameFragment2;
import unnamed.MaskedWord;
import unnamed.PuzzleAnswerAdapter;
import unnamed.Statistics;
import unnamed.WordGameFragment;
import unnamed.WriteWordAdapter;

/** The two writing games, LISTEN_WRITE and WRITE_WORD, played from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WriteGamesTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(new File("stubs/server-files"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listenWriteRoundScoresRightAndWrongLettersAndReturnsToMain() throws Exception {
        playRound(GameType.GAMETYPE_LISTEN_WRITE, "Furniture", "Write the word", "Listen and write");
    }

    @Test
    public void writeWordRoundScoresRightAndWrongLettersAndReturnsToMain() throws Exception {
        playRound(GameType.GAMETYPE_WRITE_WORD, "Furniture", "Write the word");
    }

    /**
     * On the main screen the user picks the sub-category Furniture (4 beginner words) and the
     * game (Listen and write shows once the strip has moved to Write the word), and presses play;
     * GameLS loads the lesson and starts GameActivity. Page 0 is written right, page 1 starts with
     * a wrong letter and the help button, the rest right; the end overlay's home button hands OK
     * back through GameLS to Main.
     */
    void playRound(GameType type, String... taps) throws Exception {
        ActivityController<MainActivity> main = firstRun();
        for (String item : taps) {
            View view = find(main.get().getWindow().getDecorView(), item);
            while (!view.isClickable()) view = (View) view.getParent();
            view.performClick();
            idle();
        }
        main.get().findViewById(1).performClick(); // the play button, once both strips have a choice
        idle();
        ActivityController<?> ls = follow(main.get(), GameLSActivity.class, 1);
        assertEquals(type.ordinal(), ls.get().getIntent().getIntExtra("gType", -1));
        assertEquals(205, ls.get().getIntent().getIntExtra("scID", -1));
        idle();
        ActivityController<?> game = follow(ls.get(), GameActivity.class, 4);
        DataListeners<?> lesson = AppComponents.getInstance().session.lesson;
        assertEquals(type, lesson.getGameType());
        assertEquals(4, lesson.quizItem.session.words.size());
        Statistics.SessionCounters counters = AppComponents.getInstance().statistics.sessionCounters;
        int correctBefore = counters.correctCount;

        // A right word: each right letter fills its blank; the page then moves on by itself.
        BaseGameFragment<?> page = page(lesson, 0);
        TextView shown = text(page);
        while (next(page) != null) {
            String before = shown.getText().toString();
            button(page, next(page), true).performClick();
            shortIdle();
            assertNotEquals(before, shown.getText().toString());
        }
        idle();
        assertEquals(1, lesson.stats.correctCount);
        assertEquals(correctBefore + 1, counters.correctCount);
        assertEquals(1, lesson.position);

        // A wrong letter fills nothing and counts against the word; help writes the next letter.
        page = page(lesson, 1);
        int key = word(page).listener.key;
        String before = text(page).getText().toString();
        button(page, next(page), false).performClick();
        shortIdle();
        assertEquals(before, text(page).getText().toString());
        assertTrue(lesson.stats.wrongByWord.get(key) > 0);
        int guessed = word(page).guessed.size();
        page.getView().findViewById(R.id.imageButtonH).performClick();
        shortIdle();
        assertEquals(guessed + 1, word(page).guessed.size());
        for (int p = 1; p < 4; p++) {
            page = page(lesson, p);
            while (next(page) != null) {
                button(page, next(page), true).performClick();
                shortIdle();
            }
            idle();
        }

        // The round's end: the word answered wrong is not counted right; 3 of 4 words give 750,
        // which the sub-category's stored progress for the game keeps.
        assertEquals(3, lesson.stats.correctCount);
        assertEquals(750, lesson.stats.difficulty);
        assertEquals(750, AppComponents.getInstance().letterStatistics.lastRecords.get(205).getScore(1, type));
        assertEquals(View.VISIBLE, game.get().findViewById(R.id.layout_end_game).getVisibility());
        game.get().findViewById(R.id.imageButtonEndH).performClick();
        back(game, ls);
        back(ls, main);
    }

    /** The page at the position the lesson shows, once its letter rows are on screen. */
    static BaseGameFragment<?> page(DataListeners<?> lesson, int position) {
        assertEquals(position, lesson.position);
        BaseGameFragment<?> page = lesson.getPage(position);
        if (page instanceof GameFragment2) {
            // The rows' layout animation ends as the drawn screen ends it; it enables the buttons.
            GameFragment2 lw = (GameFragment2) page;
            for (ViewGroup row : Arrays.asList(lw.topLettersLayout, lw.bottomLettersLayout, lw.lettersLayout)) {
                if (row.getLayoutAnimationListener() != null) row.getLayoutAnimationListener().onAnimationEnd(null);
            }
        }
        return page;
    }

    static MaskedWord word(BaseGameFragment<?> page) {
        if (page instanceof GameFragment2) {
            return PuzzleAnswerAdapter.findFirstUnsolved(((GameFragment2) page).controller.lettersByItem.get(page.position));
        }
        return ((WriteWordAdapter) page.controller).cells.get(page.position);
    }

    static Character next(BaseGameFragment<?> page) {
        MaskedWord word = word(page);
        return word == null ? null : word.peekNextChar();
    }

    static TextView text(BaseGameFragment<?> page) {
        return page instanceof GameFragment2 ? ((GameFragment2) page).translationText : ((WordGameFragment) page).transView;
    }

    /** An enabled letter button that shows the letter (right) or another one (wrong). */
    static Button button(BaseGameFragment<?> page, Character letter, boolean right) {
        List<? extends Button> buttons = page instanceof GameFragment2
                ? ((GameFragment2) page).letterButtons : ((WordGameFragment) page).letterButton;
        for (Button b : buttons) {
            String text = b.getText().toString();
            if (b.isEnabled() && !text.isEmpty() && text.equalsIgnoreCase(letter.toString()) == right) return b;
        }
        throw new AssertionError(letter + " " + right);
    }

    static void shortIdle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The slang list from the assets keeps its words unmasked; the rest are blanks that fill left
     * to right with the word's own letters, whatever the case typed; the buttons follow the case
     * of the next letter.
     */
    @Test
    public void maskedWordKeepsSlangAndFillsBlanksInOrder() {
        String text = "Kala, paska";
        List<Integer> blanks = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            if (AppUtils.isAllowedChar(text.charAt(i))) blanks.add(0, i);
        }
        assertEquals(5, AppUtils.removeMatchedIndices(blanks, text));
        MaskedWord word = new MaskedWord(text, "fish", blanks, '_', 0x00ff00);
        assertEquals(Arrays.asList(0, 1, 2, 3), word.positions);
        assertEquals("____, paska", word.toHtml());

        word.setWords(new ArrayList<>(Arrays.asList("l", "k", "a")));
        assertEquals(Arrays.asList("A", "K", "L"), word.getDisplayWords());
        assertFalse(word.matchNext('a'));
        assertTrue(word.matchNext('k'));
        assertEquals(Arrays.asList("a", "k", "l"), word.getDisplayWords());
        assertEquals("<font color=\"#00ff00\">K</font>___, paska", word.toHtml());
        for (char c : "ALA".toCharArray()) assertTrue(word.matchNext(c));
        assertTrue(word.isComplete());
        assertFalse(word.matchNext('a'));
    }
}
