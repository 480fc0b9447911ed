/*
 * Drives the main screen's navigation drawer after a first run and checks each screen it opens.
 * Settings switches are stored in the app's preferences and alarm schedule, a language change and
 * a tips reset reach the main screen as result codes, the store refuses a purchase, statistics
 * show counters saved beforehand, and about shows its text. Each test starts a StubServer and runs
 * StartupTest.firstRun, then taps drawer rows through row; follow checks the started intent and
 * request code and builds the next screen.
 */
package com.norvotix.base;

import static com.norvotix.base.StartupTest.back;
import static com.norvotix.base.StartupTest.find;
import static com.norvotix.base.StartupTest.firstRun;
import static com.norvotix.base.StartupTest.follow;
import static com.norvotix.base.StartupTest.idle;
import static com.norvotix.base.StartupTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import com.norvotix.finnish.R;
import unnamed.AppComponents;
import unnamed.SnapshotEntry;
import unnamed.Statistics;

/** The drawer's settings, store, statistics and about screens, from the main screen after the first run. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreStatsTest {

    private StubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        // firstRun needs the server running, so the server starts first; the @After method stops
        // it even when a test fails.
        server = StubServer.start(new File("stubs/server-files"));
        main = firstRun();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void drawer(String text) throws Exception {
        // The whole main window is searched depth-first, so the first TextView in tree order
        // showing this text is the one tapped.
        row(main.get().getWindow().getDecorView(), text);
    }

    /** Taps the list row showing the text, as its list hands the tap on. */
    private static void row(View root, String text) throws Exception {
        View row = find(root, text);
        assertNotNull(text, row);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        // The climb just above stops at the direct child of the nearest AdapterView, because
        // getPositionForView and performItemClick need the row view itself, not the text inside
        // it.
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick calls the list's item click listener with the row, position and id, as
        // a real tap would; idle then lets the posted work run.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private ActivityController<?> settings() throws Exception {
        drawer("Settings");
        ActivityController<?> settings = follow(main.get(), SettingsActivity.class, 5);
        // Pausing and stopping main here is what Android does to a covered screen, and the tests'
        // later main.restart() calls need main to be stopped.
        main.pause().stop();
        return settings;
    }

    private static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    @Test
    public void switchesAreStoredWhereTheAppReadsThemAndTheTipsResetReachesMain() throws Exception {
        AlarmManager alarms = (AlarmManager) main.get().getSystemService(Context.ALARM_SERVICE);
        ActivityController<?> settings = settings();
        // The first click opts out, which must leave no alarm scheduled; the second opts back in
        // and must schedule one again.
        settings.get().findViewById(R.id.switch_notification).performClick();
        assertTrue(AppComponents.getInstance().preferences.isNotificationOptedOut());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        settings.get().findViewById(R.id.switch_notification).performClick();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        settings.get().findViewById(R.id.switch_sound).performClick();
        settings.get().findViewById(R.id.switch_use_child_mode).performClick();
        assertFalse(AppComponents.getInstance().preferences.isSoundEnabled());
        assertTrue(AppComponents.getInstance().preferences.isChildDirected());
        // a settings screen opened anew reads them back
        ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertFalse(((SwitchCompat) again.get().findViewById(R.id.switch_sound)).isChecked());
        assertTrue(((SwitchCompat) again.get().findViewById(R.id.switch_use_child_mode)).isChecked());

        // the tips come again once the user confirms
        settings.get().findViewById(R.id.button_reset_tutorial).performClick();
        idle();
        tap("OK");
        // Settings finishes itself with code 12 once the reset is confirmed in the dialog.
        assertEquals(12, shadowOf(settings.get()).getResultCode());
        assertTrue(settings.get().isFinishing());
        main.restart();
        // receiveResult finds the request by matching the intent main started settings with, so
        // settings' own intent is passed along with code 12 and no data.
        shadowOf(main.get()).receiveResult(settings.get().getIntent(), 12, null);
        assertTrue(main.get().drawerResetPending);
    }

    @Test
    public void aNewLanguageRebuildsTheMainScreenInIt() throws Exception {
        ActivityController<?> settings = settings();
        settings.get().findViewById(R.id.button_select_lang).performClick();
        idle();
        // The language list lives in a dialog, so row searches the dialog's window rather than
        // main's.
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Deutsch");
        tap("OK");
        assertEquals("Deutsch", text(settings, R.id.button_select_lang));
        settings.get().onBackPressed();
        // Going back after choosing a language finishes settings with code 10 instead of the code
        // 12 of a tips reset.
        assertEquals(10, shadowOf(settings.get()).getResultCode());
        // as on Android: the covered main screen is stopped, and gets the result as it comes back
        main.restart();
        shadowOf(main.get()).receiveResult(settings.get().getIntent(), 10, null);
        main.resume();
        idle();

        // Handling code 10, main starts PhaseTwoLSActivity with request 2; after it hands OK back,
        // the category loader's top categories must carry German names.
        ActivityController<?> two = follow(main.get(), PhaseTwoLSActivity.class, 2);
        back(two, main);
        List<String> names = new ArrayList<>();
        for (SnapshotEntry e : AppComponents.getInstance().loaders.categoryLoader.loader.dataSource.topCategories) {
            names.add(e.description);
        }
        assertTrue(names.toString(), names.contains("Tiere"));
    }

    @Test
    public void aPurchaseIsAnsweredUnpaidAndPremiumStaysOff() throws Exception {
        drawer("Store");
        ActivityController<?> store = follow(main.get(), StoreActivity.class, 15);
        // A card missing from the store screen fails the assert with that card's name as the
        // message.
        for (String card : new String[] {"All levels", "Advanced level", "Intermediate level", "Beginner level", "Remove ads"}) {
            assertNotNull(card, find(store.get().getWindow().getDecorView(), card));
        }
        store.get().findViewById(R.id.store_purchase_all_button).performClick();
        idle();
        // No purchase completes in this test, so the store shows its failure dialog and neither
        // premium nor any purchase is recorded.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The purchase was not completed."));
        assertFalse(AppComponents.getInstance().purchaseState.isPremiumPurchased());
        assertFalse(AppComponents.getInstance().preferences.hasAnyPurchase());
    }

    @Test
    public void theStatisticsShowWhatALessonRecorded() throws Exception {
        // one lesson, recorded as a game records it: one right and one wrong answer (QuizItem),
        // then a 90-minute round of ten words (GameActivity)
        Statistics statistics = AppComponents.getInstance().statistics;
        // Each counter is raised before its save call, so the saved value includes the change.
        statistics.sessionCounters.correctCount++;
        statistics.sessionCounters.saveCorrect();
        statistics.sessionCounters.wrongCount++;
        statistics.sessionCounters.saveWrong();
        Statistics.Tracker round = statistics.vocabTracker;
        // 90 minutes as milliseconds: 90 * 60000 = 5,400,000; the L makes the product a long
        // before it is added.
        round.totalTime += 90 * 60000L;
        round.rounds++;
        round.words += 10;
        round.saveTime();
        round.saveCounters();

        drawer("Statistics");
        // Statistics is started without a request code, so follow cannot be used; the started
        // intent is taken directly and the screen is built from it.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<StatsActivity> stats = Robolectric.buildActivity(StatsActivity.class, next).setup();
        idle();
        assertEquals("1", text(stats, R.id.tv_stats_ta_right));
        assertEquals("1", text(stats, R.id.tv_stats_ta_wrong));
        // One round of 90 minutes and 10 words shows as 10, 90 and 1 in these three fields.
        assertEquals("10", text(stats, R.id.tv_stats_ws_tw));
        assertEquals("90", text(stats, R.id.tv_stats_ws_ad));
        assertEquals("1", text(stats, R.id.tv_stats_ws_tt));
        // the user scrolls down: each card slides in as it comes into view
        for (int i = 0; i < 6; i++) {
            // Six scrolls of 300 pixels move the view 1800 pixels in all, and idling after each
            // one lets each card's slide-in run as it comes into view.
            stats.get().rootLayout.scrollBy(0, 300);
            idle();
        }
        for (int card : new int[] {R.id.cv_stats_ta, R.id.cv_stats_ws, R.id.cv_stats_lc, R.id.cv_stats_wr, R.id.cv_stats_ys, R.id.cv_stats_lw}) {
            assertEquals(View.VISIBLE, stats.get().findViewById(card).getVisibility());
        }
    }

    @Test
    public void aboutShowsItsTextAndLinks() throws Exception {
        // About sits under the App row, so App is tapped first to show it.
        drawer("App");
        drawer("About");
        ActivityController<?> about = follow(main.get(), AboutActivity.class, 6);
        assertTrue(text(about, R.id.text_view_descr).startsWith("Learn Suomi words"));
        assertEquals("support@learnapp.example", text(about, R.id.text_view_mail));
        assertEquals("Privacy policy", text(about, R.id.text_view_privacy));
    }
}
