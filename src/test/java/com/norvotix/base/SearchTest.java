package com.norvotix.base;

import static com.norvotix.base.StartupTest.follow;
import static com.norvotix.base.StartupTest.idle;
import static com.norvotix.base.StartupTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubserver.StubServer;
import com.norvotix.finnish.R;
import unnamed.AppComponents;
import unnamed.GameData;
import unnamed.MediaDatabase;
import unnamed.PromoCodeDialog;
import unnamed.SearchWordsAdapter;
import unnamed.SnapshotEntry;
import unnamed.VocabFragment;

/** Search: the search screen as the main screen's toolbar item opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StubServer server;
    private ActivityController<MainActivity> main;
    private SearchActivity search;

    @Before
    public void openSearch() throws Exception {
        server = StubServer.start(new File("stubs/server-files"));
        // The device's player knows every sound it is handed, as a real one decodes the packs' mp3s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        main = StartupTest.firstRun();
        search = open();
    }

    @After
    public void stop() {
        server.stop();
    }

    private SearchActivity open() throws Exception {
        shadowOf(main.get()).clickMenuItem(R.id.menu_search);
        return (SearchActivity) follow(main.get(), SearchActivity.class, 17).get();
    }

    private void type(String text) throws Exception {
        search.searchField.setText(text);
        idle();
    }

    /** The entries the word list shows: the Finnish text of words, the English of headers. */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (int i : search.wordsAdapter.visibleIndices) {
            SnapshotEntry e = search.wordsAdapter.items.get(i);
            texts.add(e.pending ? e.name : e.description);
        }
        return texts;
    }

    private View row(String finnish) {
        for (int i = 0; i < search.sw_rv.getChildCount(); i++) {
            View child = search.sw_rv.getChildAt(i);
            SnapshotEntry item = ((SearchWordsAdapter.WordViewHolder) search.sw_rv.getChildViewHolder(child)).item;
            if (item.name != null && item.name.equals(finnish)) return child;
        }
        throw new AssertionError(finnish + " not shown");
    }

    @Test
    public void findsTwoWordsAndTheirCategoriesByFinnishAndEnglishTextAndPlaysOne() throws Exception {
        // "ss": glass in English (lasi, Kitchen's, under Home), kissa in Finnish (Pets, under Animals).
        type("ss");
        assertEquals("[Kitchen, lasi, Pets, kissa]", shown().toString());
        List<String> strip = new ArrayList<>();
        for (SnapshotEntry e : search.catAdapter.rows) strip.add(e.description);
        assertEquals("[Animals, Pets, Home, Kitchen]", strip.toString());
        assertEquals(4, search.sw_rv.getChildCount());

        row("lasi").findViewById(R.id.view_click_header).performClick();
        idle();
        assertTrue(search.soundPlayer.mediaPlayer.isPlaying());
    }

    @Test
    public void aLockedWordThatStartsACategoryIsFoundUnderIt() throws Exception {
        // kahvi (coffee), an intermediate word that this user has not unlocked, is Drinks' first
        // word, after Kitchen's last, veitsi, of the same level: each category shows its own lock.
        type("coffee");
        assertEquals("[Drinks, null]", shown().toString());
    }

    @Test
    public void aQueryShorterThanMinSearchCharsFindsNothing() throws Exception {
        type("p");
        assertEquals("", search.wordsAdapter.query);
        assertEquals(search.wordsAdapter.items.size(), search.wordsAdapter.getItemCount());
        assertEquals(search.wordsAdapter.allItems, search.catAdapter.visibleWords);
    }

    @Test
    public void aFoundWordStartsItsLessonAndALockedOneOffersTheStore() throws Exception {
        type("tuoli");
        View tuoli = row("tuoli");
        tuoli.findViewById(R.id.view_click_header).performClick();
        tuoli.findViewById(R.id.ib_vocab).performClick();
        Bundle extras = shadowOf(search).peekNextStartedActivityForResult().intent.getExtras();
        assertEquals(GameData.GameType.GAMETYPE_VOCABULARY.ordinal(), extras.getInt("gType"));
        assertEquals(205, extras.getInt("scID"));
        assertEquals(39, extras.getInt("cID"));
        assertEquals(1017, extras.getInt("fwID"));
        // the lesson's first page is the word, whatever the shuffle of Furniture's words
        follow(follow(search, GameLSActivity.class, 1).get(), GameActivity.class, 4);
        assertEquals("tuoli", ((VocabFragment) AppComponents.getInstance().session.lesson.getPage(0)).controller.itemAt(0).name);

        // kani is an intermediate word, locked for this user: its row offers the store.
        type("kani");
        search.sw_rv.getChildAt(1).findViewById(R.id.view_click_favorite).performClick();
        idle();
        tap(search.getString(R.string.store_go_to));
        follow(search, StoreActivity.class, 15);
    }

    /** Confirms the command typed on the search screen and asserts that it asks for a restart. */
    private void command(String text) throws Exception {
        if (search.isFinishing()) search = open();
        type(text);
        tap(search.getString(R.string.dialog_yes));
        tap("OK");
        assertTrue(search.isFinishing());
        assertEquals(6, shadowOf(search).getResultCode());
    }

    @Test
    public void typedCommandsDeleteTheFilesOrRestoreTheDatabase() throws Exception {
        // The packs of the levels on the media server, as if they had been downloaded.
        List<String> files = AppComponents.getInstance().resourceLoader.getResult().allNames;
        for (String name : files) {
            new File(name).getParentFile().mkdirs();
            Files.write(new File(name).toPath(), new byte[] {1});
        }
        File file = new File(files.get(0));
        command("delete files");
        for (String name : files) assertFalse(name, new File(name).exists());

        // The database's file, in the data folder of the application that first opened it in this process.
        File db = MediaDatabase.getInstance(search).helper.context.getDatabasePath("FELData.db");
        byte[] shipped;
        try (InputStream in = search.getAssets().open("databases/FELData.db")) {
            shipped = in.readAllBytes();
        }
        db.delete();
        Files.write(db.toPath(), new byte[] {1, 2, 3});
        command("delete database");
        assertArrayEquals(shipped, Files.readAllBytes(db.toPath()));

        Files.write(file.toPath(), new byte[] {1});
        db.delete();
        Files.write(db.toPath(), new byte[] {1, 2, 3});
        command("Reset Data");
        assertFalse(file.exists());
        assertArrayEquals(shipped, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void aPromoCodeIsRefused() throws Exception {
        type("promo code");
        PromoCodeDialog dialog = (PromoCodeDialog) search.getSupportFragmentManager().findFragmentByTag("pcf");
        dialog.promoInput.setText("FREEALL");
        dialog.okButton.performClick();
        idle();
        assertNotNull(StartupTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                search.getString(R.string.pc_invalid)));
        tap("OK");
        assertFalse(search.isFinishing());
        assertFalse(AppComponents.getInstance().preferences.unlockLevelsUsed);
        assertFalse(AppComponents.getInstance().preferences.prefs.getBoolean("ulu", false));
    }
}
