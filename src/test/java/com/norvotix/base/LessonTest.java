package com.norvotix.base;

import static com.norvotix.base.StartupTest.back;
import static com.norvotix.base.StartupTest.find;
import static com.norvotix.base.StartupTest.firstRun;
import static com.norvotix.base.StartupTest.follow;
import static com.norvotix.base.StartupTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubserver.StubServer;
import com.norvotix.finnish.R;
import unnamed.AppComponents;
import unnamed.CategoryPlayFragment;
import unnamed.GameData;
import unnamed.GameStats;
import unnamed.PhonemesFragment;
import unnamed.PrefsKt;
import unnamed.SnapshotEntry;
import unnamed.VocabFragment;
import unnamed.WordFragment;
import unnamed.WordProgress;

/** A vocabulary lesson from the main screen: Main [1] GameLS [4] Game, and back. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    private StubServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<?> ls;
    private ActivityController<?> game;
    private VocabFragment page;

    @Before
    public void startLesson() throws Exception {
        server = StubServer.start(new File("stubs/server-files"));
        // The host's media player knows each sound the app hands it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        main = firstRun();
        play("Furniture", "Vocabulary");
        idle();
        game = follow(ls.get(), GameActivity.class, 4);
        page = (VocabFragment) AppComponents.getInstance().session.lesson.getPage(0);
    }

    /** Taps the sub-category in the middle strip and the game below it (Vocabulary stays checked), then play. */
    private void play(String... items) throws Exception {
        View root = main.get().getWindow().getDecorView();
        for (String item : items) tap(find(root, item));
        ((CategoryPlayFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.root_layout)).playButton.performClick();
        idle();
        ls = follow(main.get(), GameLSActivity.class, 1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void vocabularyLessonPlaysTheWordsToItsEndAndIsRecorded() throws Exception {
        // Furniture's beginner words in FELData.db, one page each, then the own ad page.
        HashSet<String> words = new HashSet<>();
        View end = game.get().findViewById(R.id.layout_end_game);
        for (int i = 0; i < 8 && end.getVisibility() != View.VISIBLE; i++) {
            if (page.translationView.getText().length() > 0) words.add(page.translationView.getText().toString());
            // "Next ›" shows once the word has been said; the own ad page at the end has Skip.
            View skip = game.get().findViewById(R.id.mb_skip);
            for (int wait = 0; wait < 8 && !page.nextView.isShown() && !skip.isShown(); wait++) frames();
            touch(skip.isShown() ? skip : page.nextView);
        }
        assertEquals(new HashSet<>(Arrays.asList("tuoli", "kaappi", "pöytä", "hylly")), words);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals("1000", ((android.widget.TextView) game.get().findViewById(R.id.textViewScore)).getText().toString());

        // Leave: OK goes through GameLS to Main, and the sub-category's stars are stored.
        click(game.get().findViewById(R.id.imageButtonEndH));
        back(game, ls);
        back(ls, main);
        GameStats stored = AppComponents.getInstance().letterStatistics.lastRecords.get(205);
        assertEquals(1000, stored.getScore(1, GameData.GameType.GAMETYPE_VOCABULARY));
        assertEquals(null, AppComponents.getInstance().session.lesson);
    }

    @Test
    public void progressIsThereWhenTheAppStartsAgain() throws Exception {
        leave();
        // A new start of the app over the same preferences: the word, Furniture's rating and the
        // statistics show what the lesson recorded.
        RuntimeEnvironment.getApplication().onCreate();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ActivityController<?> one = follow(main.get(), PhaseOneLSActivity.class, 3);
        ActivityController<?> two = follow(one.get(), PhaseTwoLSActivity.class, 2);
        back(two, one);
        back(one, main);
        assertEquals(WordProgress.WordStatus.WSL_CORRECT, AppComponents.getInstance().categoryLoader.getSparseData().get(1017).getStatus(GameData.GameType.GAMETYPE_VOCABULARY));
        View furniture = find(main.get().getWindow().getDecorView(), "Furniture");
        while (furniture.findViewById(R.id.progressBar_is_rating) == null) furniture = (View) furniture.getParent();
        assertEquals(100 / 7, ((ProgressBar) furniture.findViewById(R.id.progressBar_is_rating)).getProgress());
        ActivityController<StatsActivity> stats = Robolectric.buildActivity(StatsActivity.class).setup();
        idle();
        assertEquals("4", ((TextView) stats.get().findViewById(R.id.tv_stats_ws_w)).getText().toString());
    }

    @Test
    public void starredWordIsPlayedByTheFavoritesList() throws Exception {
        click(page.getCurrentPageView(0).favoriteButton);
        String starred = page.translationView.getText().toString();
        leave();
        play("Favorites");
        assertEquals(Arrays.asList(starred), favorites());

        // Its star off again, the Favorites list has no word: the game ends with 9 through GameLS,
        // and Main gives the list's message.
        click(page.getCurrentPageView(0).favoriteButton);
        leave();
        play();
        assertEquals(Arrays.asList(), favorites());
        assertEquals(9, shadowOf(game.get()).getResultCode());
        shadowOf(ls.get()).receiveResult(game.get().getIntent(), 9, shadowOf(game.get()).getResultIntent());
        shadowOf(main.get()).receiveResult(ls.get().getIntent(), 9, shadowOf(ls.get()).getResultIntent());
        idle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.get().getString(R.string.new_favorite_body)));
    }

    /** The Favorites lesson's words, as the game shows them from GameLS. */
    private List<String> favorites() throws Exception {
        idle();
        game = follow(ls.get(), GameActivity.class, 4);
        page = (VocabFragment) AppComponents.getInstance().session.lesson.getPage(0);
        List<String> words = new ArrayList<>();
        for (SnapshotEntry word : AppComponents.getInstance().session.lesson.quizItem.session.words) words.add(word.name);
        return words;
    }

    /** Pages to the end, and OK goes through GameLS to Main. */
    private void leave() throws Exception {
        View end = game.get().findViewById(R.id.layout_end_game);
        for (int i = 0; i < 8 && end.getVisibility() != View.VISIBLE; i++) click(page.nextView);
        click(game.get().findViewById(R.id.imageButtonEndH));
        back(game, ls);
        back(ls, main);
    }

    @Test
    public void nextGameContinuesTheSessionWithTheNextGameType() throws Exception {
        View end = game.get().findViewById(R.id.layout_end_game);
        for (int i = 0; i < 5 && end.getVisibility() != View.VISIBLE; i++) click(page.nextView);
        click(game.get().findViewById(R.id.imageButtonEndNG));
        assertEquals(3, shadowOf(game.get()).getResultCode());
        // GameLS was stopped under the game; the result comes before it resumes.
        ls.pause().stop();
        shadowOf(ls.get()).receiveResult(game.get().getIntent(), 3, null);
        ls.restart().resume();
        idle();
        idle();
        assertFalse(ls.get().isFinishing());
        follow(ls.get(), GameActivity.class, 4);
        assertEquals(GameData.GameType.GAMETYPE_FIND_IMAGE, AppComponents.getInstance().session.lesson.getGameType());
        assertEquals(205, AppComponents.getInstance().session.scId);
    }

    @Test
    public void pagingSoundPhonemeTogglesAndAutoPlay() throws Exception {
        String first = page.translationView.getText().toString();
        click(page.nextView);
        assertEquals(1, page.getCurrentPosition());
        assertFalse(first.equals(page.translationView.getText().toString()));
        click(page.prevView);
        assertEquals(first, page.translationView.getText().toString());

        // The word's sound plays through the app's player; slow play is for paying users only.
        assertNull(game.get().findViewById(R.id.imageButtonSlow));
        click(game.get().findViewById(R.id.imageButtonPS));
        ShadowMediaPlayer player = shadowOf(PrefsKt.getInstance().store.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());

        // The phonemes open under the word and close again.
        WordFragment word = page.getCurrentPageView(0);
        click(game.get().findViewById(R.id.view_ph_click));
        assertTrue(word.phonemeOpen);
        assertTrue(word.getChildFragmentManager().findFragmentById(R.id.layout_phonemes) instanceof PhonemesFragment);
        click(game.get().findViewById(R.id.view_ph_click));
        assertFalse(word.phonemeOpen);

        // Auto-play turns to the next word after the word's delay.
        click(game.get().findViewById(R.id.fab_autoplay));
        assertTrue(AppComponents.getInstance().session.lesson.autoPlaying);
        for (int i = 0; i < 4; i++) frames();
        assertEquals(1, page.getCurrentPosition());
    }

    @Test
    public void speechResultMarksTheMatchingAndTheWrongWord() throws Exception {
        WordFragment word = page.getCurrentPageView(0);
        String said = page.controller.itemAt(0).name;
        speak(said + " on");
        assertEquals(said + " on", word.speechResultView.getText().toString());
        assertEquals(game.get().getColor(R.color.vocab_speech_right), word.speechResultView.getCurrentTextColor());

        speak("kala");
        assertEquals(game.get().getColor(R.color.vocab_speech_wrong), word.speechResultView.getCurrentTextColor());
    }

    /** The speech button starts the recognizer [18]; it answers with what was heard. */
    private void speak(String heard) throws Exception {
        click(game.get().findViewById(R.id.imageButtonH));
        ShadowActivity.IntentForResult request = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals(18, request.requestCode);
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(game.get()).receiveResult(request.intent, Activity.RESULT_OK, data);
        frames();
    }

    private static void tap(View view) throws Exception {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private void click(View view) throws Exception {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        frames();
    }

    /** A tap as the start gives it, at the view's middle through the window's root. */
    private void touch(View view) throws Exception {
        AppStart.touch(game.get().getWindow().getDecorView(), view);
        frames();
    }

    /** As StartupTest.idle, drawing the window each frame as the display does, so pagers scroll. */
    private void frames() throws InterruptedException {
        View window = game.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            window.draw(new Canvas(bitmap));
            Thread.sleep(25);
        }
    }
}
