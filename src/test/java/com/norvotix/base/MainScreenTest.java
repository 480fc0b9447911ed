/*
 * Robolectric tests of MainActivity as StartupTest.firstRun leaves it, each test with its own
 * StubServer over stubs/server-files, started in @Before and stopped in @After. Tests drive the
 * screen by menu clicks, strip taps, drawer rows, new intents and direct onActivityResult calls.
 * They then check which activity Main started through next, which dialog fragment is attached
 * through dialog, and values in AppComponents' preferences and LetterStatistics. finishGame plays
 * the checked game and hands back a result, and it is the trigger for the rating, like, promo,
 * video and level-up offers. Because next consumes Main's started intents in order, each test must
 * take them in the order Main started them.
 */
package com.norvotix.base;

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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import java.io.File;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import stubserver.StubServer;
import com.norvotix.base.ui.components.TutorialLayout;
import com.norvotix.finnish.R;
import unnamed.AdvertisingDialogFragment;
import unnamed.AppComponents;
import unnamed.CategoryLoader2.ImageLevel;
import unnamed.DifficultyDialog;
import unnamed.GameData;
import unnamed.GamesSignInManager;
import unnamed.LetterStatistics;
import unnamed.ItemStripFragment;
import unnamed.LikeConfirmDialog;
import unnamed.LikePrompt;
import unnamed.MessageDialogFragment;
import unnamed.PromoDialog2;
import unnamed.RatePrompt;
import unnamed.SnapshotEntry;
import zendesk.support.request.RequestActivity;

/** The main screen as the first run leaves it: its toolbar, strips, drawer, intents and results. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A new server for each test, stopped in stop.
     */
    private StubServer server;
    /**
     * Controller of the MainActivity left by the first run; every helper acts on it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        server = StubServer.start(new File("stubs/server-files"));
        main = firstRun();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void searchItemOpensSearch() throws Exception {
        // The menu click goes through Robolectric's shadow, as a toolbar tap would.
        shadowOf(main.get()).clickMenuItem(R.id.menu_search);
        follow(main.get(), SearchActivity.class, 17);
    }

    @Test
    public void tutorialOkHidesTheOverlay() throws Exception {
        TutorialLayout overlay = main.get().findViewById(R.id.layout_tutorial);
        // The first run leaves the tutorial overlay showing.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        closeTutorial();
        assertEquals(View.GONE, overlay.getVisibility());
        // Main's flag must clear too, not only the view.
        assertFalse(main.get().tutorialVisible);
    }

    @Test
    public void playStartsTheCheckedGameOfTheCheckedCategory() throws Exception {
        tapText("Vocabulary");
        tapText("Furniture");
        View play = main.get().lessonFragment.playButton;
        // Id 1 is the state that finishGame waits for before it plays.
        assertEquals(1, play.getId());
        play.performClick();
        idle();
        // After play, the central items of the game strip (IS_L3) and the sub-category strip
        // (IS_L2) are what the intent must carry.
        SnapshotEntry game = main.get().lessonFragment.fragments.get(ImageLevel.IS_L3).getCentralItem();
        SnapshotEntry category = main.get().lessonFragment.fragments.get(ImageLevel.IS_L2).getCentralItem();
        Intent intent = next(GameLSActivity.class, 1);
        // The extras map as follows: gType is the game type's ordinal, scID is the sub-category's
        // key and cID is its parent's id.
        assertEquals(GameData.GameType.GAMETYPE_VOCABULARY.ordinal(), intent.getIntExtra("gType", -1));
        assertEquals("Furniture", category.description);
        assertEquals(category.key, intent.getIntExtra("scID", -1));
        assertEquals(category.parentId, intent.getIntExtra("cID", -1));
        // fwID is set only when a single word is played, as in the notification test.
        assertFalse(intent.hasExtra("fwID"));
    }

    @Test
    public void tappingACategoryBringsItsSubCategoryToPlay() throws Exception {
        // Review lies left of the central Home, at position -1.
        tapText("Review");
        SnapshotEntry review = main.get().lessonFragment.fragments.get(ImageLevel.IS_L1).getCentralItem();
        ItemStripFragment l2 = main.get().lessonFragment.fragments.get(ImageLevel.IS_L2);
        // The item centred in the sub-category strip after Review was tapped, which must belong to
        // Review.
        SnapshotEntry sub = l2.adapter.getItem(l2.recyclerView.getCurrentCentralItem());
        assertEquals("Review", review.description);
        assertEquals(review.key, sub.parentId);
        // The sub-category is tapped before the game so that play starts the pair that was
        // checked.
        tapText(sub.description);
        tapText("Vocabulary");
        main.get().lessonFragment.playButton.performClick();
        idle();
        Intent intent = next(GameLSActivity.class, 1);
        assertEquals(sub.key, intent.getIntExtra("scID", -1));
        // cID carries the key of the category tapped, not the one at Home.
        assertEquals(review.key, intent.getIntExtra("cID", -1));
    }

    @Test
    public void wordNotificationStartsItsVocabularyGameOnce() throws Exception {
        // The values wid 12, sid 34 and cid 56 are chosen so that each one shows up in its own
        // extra of the game intent.
        Intent notification = new Intent(main.get(), MainActivity.class)
                .putExtra("rid", 8).putExtra("wid", 12).putExtra("sid", 34).putExtra("cid", 56);
        // Delivered through the controller, as a notification tap on a running Main would be.
        main.newIntent(notification);
        idle();
        Intent game = next(GameLSActivity.class, 1);
        assertEquals(GameData.GameType.GAMETYPE_VOCABULARY.ordinal(), game.getIntExtra("gType", -1));
        assertEquals(34, game.getIntExtra("scID", -1));
        assertEquals(56, game.getIntExtra("cID", -1));
        assertEquals(12, game.getIntExtra("fwID", -1));
        // The same word again starts nothing.
        main.newIntent(notification);
        idle();
        // Null means Main queued no further started activity.
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
    }

    @Test
    public void storeNotificationOpensTheStoreOnce() throws Exception {
        // With rid 9 the notification asks for the store, started with request 15.
        Intent notification = new Intent(main.get(), MainActivity.class).putExtra("rid", 9);
        main.newIntent(notification);
        Intent store = next(StoreActivity.class, 15);
        assertEquals(GameData.AdPlacement.NOTIFICATION.ordinal(), store.getIntExtra("pSource", -1));
        // Called directly, without the controller's lifecycle, and the repeat still starts
        // nothing.
        main.get().onNewIntent(notification);
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        // Each row holds a drawer item id, the screen it must start or null, and the request code.
        // A request code of -1 means plain startActivity, which Android routes through
        // startActivityForResult with -1.
        Object[][] items = {
                {1, SettingsActivity.class, 5}, {2, StoreActivity.class, 15}, {37, StatsActivity.class, -1},
                {32, RequestActivity.class, -1}, {17, null, 0}, {40, ShareActivity.class, 77},
                {12, AboutActivity.class, 6}};
        for (Object[] item : items) {
            drawer((Integer) item[0]);
            // Each check consumes its intent, so the next row sees only its own; row 17 expects no
            // screen.
            if (item[1] != null) next((Class<?>) item[1], (Integer) item[2]);
        }
    }

    @Test
    public void drawerLinksOpenTheirPages() throws Exception {
        // Each row holds an item id and the prefix that its ACTION_VIEW data must start with; null
        // skips the check.
        Object[][] items = {{17, null}, {3, "market://details?id="}, {4, "https://store.example/"}};
        for (Object[] item : items) {
            drawer((Integer) item[0]);
            if (item[1] != null) {
                Intent next = shadowOf(main.get()).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                // The data string is the failure message, so a wrong link shows in the report.
                assertTrue(next.getDataString(), next.getDataString().startsWith((String) item[1]));
            }
        }
    }

    @Test
    public void levelItemsSwitchToAnOpenLevelAndOfferTheLockedOnes() throws Exception {
        drawer(18);
        drawer(19);
        // Choosing item 19 leaves the difficulty at 1 and shows no dialog.
        assertEquals(1, AppComponents.getInstance().preferences.getDifficulty());
        assertNull(dialog(DifficultyDialog.class));
        drawer(21);
        // Only item 21 brings up DifficultyDialog.
        assertNotNull(dialog(DifficultyDialog.class));
    }

    @Test
    public void gameResultNineTellsWhyNoGameRan() throws Exception {
        // Request 1 with result 9 stands for a game that ran nothing for sub-category 16903.
        main.get().onActivityResult(1, 9, new Intent().putExtra("scID", 16903));
        idle();
        MessageDialogFragment dialog = dialog(MessageDialogFragment.class);
        View root = dialog.getDialog().getWindow().getDecorView();
        assertNotNull(find(root, main.get().getString(R.string.new_wrong_title)));
        assertNotNull(find(root, main.get().getString(R.string.new_wrong_body)));
    }

    @Test
    public void aGameThatTaughtThreeItemsAsksForARatingOnce() throws Exception {
        closeTutorial();
        // The session number 15 and three taught items are the inputs under which RatePrompt
        // appears.
        prefs().edit().putInt("user_session_number", 15).commit();
        finishGame(3);
        assertNotNull(dialog(RatePrompt.class));
        tap(main.get().getString(R.string.rate_now));
        Intent listing = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertTrue(listing.getDataString(), listing.getDataString().startsWith("market://details?id="));
        // Tapping rate_now opens the store listing and stores user_rate_doing.
        assertTrue(prefs().getBoolean("user_rate_doing", false));
        finishGame(3);
        // Once rated, the next game shows no prompt.
        assertNull(dialog(RatePrompt.class));
    }

    @Test
    public void aSubscriberWhoLikesGetsTrialDaysAndThanksAfterTheNextGame() throws Exception {
        closeTutorial();
        // Subscriptions are bought in the store, which answers unpaid: the test sets one.
        prefs().edit().putBoolean("pref_subscribed", true).putBoolean("user_show_promote_all_in_one", false).commit();
        finishGame(30);
        assertNotNull(dialog(LikePrompt.class));
        tap(main.get().getString(R.string.like_now));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main.get()).getNextStartedActivityForResult().intent.getAction());
        // Liking grants seven trial days and clears likep, so the offer is not made again.
        assertEquals(7, AppComponents.getInstance().preferences.getTrialDaysLeft());
        assertFalse(prefs().getBoolean("likep", true));
        finishGame(0);
        // The game after the like shows the thank-you dialog.
        assertNotNull(dialog(LikeConfirmDialog.class));
    }

    @Test
    public void thePromoOffersTheLevelsOnceTheLikeOfferIsUsed() throws Exception {
        closeTutorial();
        // likep false marks the like offer as used; pause and resume make Main check its offers
        // again.
        prefs().edit().putBoolean("likep", false).commit();
        main.pause().resume();
        idle();
        assertNotNull(dialog(PromoDialog2.class));
        assertTrue(prefs().getLong("lPromo", 0) > 20000000);
        tap(main.get().getString(R.string.promo_buy));
        Intent store = next(StoreActivity.class, 15);
        // The store is asked to start a purchase at once.
        assertTrue(store.getBooleanExtra("startIAB", false));
        // Running the store activity with that intent is what marks the promo as handled.
        Robolectric.buildActivity(StoreActivity.class, store).setup();
        idle();
        main.pause().resume();
        idle();
        // After the store visit, resuming Main no longer shows the promo.
        assertNull(dialog(PromoDialog2.class));
        // The billing stand-in answers unpaid: the buy tap opens no level, days of a trial do.
        assertEquals(Arrays.asList(1), stats().getAvailableLevels());
        assertEquals(1, stats().getRecommendedLevel());
        // One trial day opens levels 2 and 3, and the recommendation moves to 3.
        AppComponents.getInstance().preferences.addTrialDays(1);
        assertEquals(Arrays.asList(1, 2, 3), stats().getAvailableLevels());
        assertEquals(3, stats().getRecommendedLevel());
    }

    @Test
    public void likeUsOpensTheIntermediateLevelAndItsPackDownloads() throws Exception {
        // Robolectric's Download Manager does nothing: FileDownload's fallback carries the pack.
        ((ShadowContextImpl) Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext()))
                .removeSystemService(Context.DOWNLOAD_SERVICE);
        // Item 18 then item 20 brings up the like offer for the intermediate level.
        drawer(18);
        drawer(20);
        tap(main.get().getString(R.string.ud_like));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main.get()).getNextStartedActivity().getAction());
        // Resuming Main re-reads the levels: the like opened level 2 and the recommendation moves
        // there.
        main.pause().resume();
        assertEquals(Arrays.asList(1, 2), stats().getAvailableLevels());
        assertEquals(2, stats().getRecommendedLevel());
        idle();
        ActivityController<?> two = follow(main.get(), PhaseTwoLSActivity.class, 2);
        ((FragmentActivity) two.get()).getSupportFragmentManager().findFragmentByTag("DownloadDialogFragment")
                .getView().findViewById(R.id.b_dialog_ok).performClick();
        // Five rounds let the download and its callbacks finish, as in DownloadTest.
        for (int i = 0; i < 5; i++) idle();
        assertTrue(AppComponents.getInstance().resourceLoader.getResult().isLevelAvailable(2));
        assertEquals(2, AppComponents.getInstance().preferences.getDifficulty());
        assertTrue(two.get().isFinishing());
    }

    @Test
    public void theCourseVideoIsOfferedOnceTwoSessionsAfterTheFirstGame() throws Exception {
        closeTutorial();
        finishGame(0);
        // The first game alone does not bring up the video offer.
        assertNull(dialog(AdvertisingDialogFragment.class));
        int session = AppComponents.getInstance().preferences.getSessionNumber();
        // Moving the session count two ahead of the one that played the first game is what
        // triggers the offer.
        prefs().edit().putInt("user_session_number", session + 2).commit();
        finishGame(0);
        assertNotNull(dialog(AdvertisingDialogFragment.class));
        // The flag is cleared once the offer is shown, so it comes only once.
        assertFalse(prefs().getBoolean("user_show_promote_all_in_one", true));
    }

    @Test
    public void aThousandItemsOnLevelOneOfferTheNextLevelOnce() throws Exception {
        closeTutorial();
        // A thousand level-one items bring up the level-change AlertDialog.
        finishGame(1000);
        AlertDialog levelUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.get().getString(R.string.difficulty_level_change_title), shadowOf(levelUp).getTitle().toString());
        // The positive button stores difficulty 2 and starts PhaseTwo with request 2.
        levelUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, AppComponents.getInstance().preferences.getDifficulty());
        next(PhaseTwoLSActivity.class, 2);
        finishGame(0);
        // The latest alert is still the first one, so the next game did not offer the change
        // again.
        assertEquals(levelUp, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void outsideTheEeaAdsArePersonalAndTheHouseBannerOpensTheStore() throws Exception {
        main.pause().resume();
        // After resume, the ad type is stored as "pa", the personal-ads value this test expects
        // outside the EEA.
        assertEquals("pa", prefs().getString("pref_type_of_ads", null));
        View banner = main.get().findViewById(R.id.default_banner_main);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(find(banner, main.get().getString(R.string.house_banner_text)));
        banner.performClick();
        Intent store = next(StoreActivity.class, 15);
        // The banner tap starts the store with BANNER as its source.
        assertEquals(GameData.AdPlacement.BANNER.ordinal(), store.getIntExtra("pSource", -1));
    }

    @Test
    public void aLoaderAskingForPhaseOneRestartsItAndACancelledOneClosesTheApp() throws Exception {
        // Request 2 answered with 7 makes Main restart PhaseOne with request 3 and pb set.
        main.get().onActivityResult(2, 7, null);
        assertTrue(next(PhaseOneLSActivity.class, 3).getBooleanExtra("pb", false));
        // Cancelling that PhaseOne run closes Main.
        main.get().onActivityResult(3, Activity.RESULT_CANCELED, null);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void aDynamicLinkOpensWhatItsRequestNames() throws Exception {
        // The link's rid 9 is the same request that opens the store from a notification.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/open?rid=9"));
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, link).setup();
        idle();
        ShadowActivity.IntentForResult next;
        // Every intent started for a result is examined; the test passes at the first
        // StoreActivity and fails if none comes.
        while ((next = shadowOf(opened.get()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent().getClassName().equals(StoreActivity.class.getName())) return;
        }
        throw new AssertionError("the link's store request did not open the store");
    }

    @Test
    public void withoutPlayServicesTheGamesSignInIsNotOffered() throws Exception {
        assertEquals(GamesSignInManager.SignInState.GPS_UNAVAILABLE, AppComponents.getInstance().signInManager.state);
        // Without Play Services, both the sign-in layout and the achievements icon stay INVISIBLE,
        // so they keep their space in the layout.
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.layout_sign_in).getVisibility());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.iv_nd_achievements).getVisibility());
    }

    /** The intent of the screen that Main started last, with its request code. */
    private Intent next(Class<?> type, int request) {
        // This pops the oldest intent that Main has not yet had checked, so calls must follow the
        // order of the starts.
        ShadowActivity.IntentForResult next = shadowOf(main.get()).getNextStartedActivityForResult();
        // The message names the screen that was expected.
        assertNotNull(type.getSimpleName() + " not started", next);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(type.getSimpleName(), request, next.requestCode);
        return next.intent;
    }

    /** Taps a strip item by its title, as a finger would. */
    private void tapText(String text) throws Exception {
        View view = find(main.get().getWindow().getDecorView(), text);
        // The text is the failure message when no view shows it.
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        // The nearest clickable ancestor gets the click, as it would on a real touch.
        view.performClick();
        idle();
    }

    /** Taps the drawer row with the item id. */
    private void drawer(int id) throws Exception {
        // Rows are matched by adapter item id, not by position, so the order of the rows does not
        // matter.
        ListView list = main.get().findViewById(R.id.lv_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) {
                // A new row view is made for the click, because rows off screen may have none.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, id);
                idle();
                return;
            }
        }
        // With no match, the ids that are there go into the error message.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.append(list.getAdapter().getItemId(i)).append(' ');
        throw new AssertionError("no drawer item " + id + " in " + ids);
    }

    private LetterStatistics stats() {
        return AppComponents.getInstance().letterStatistics;
    }

    private SharedPreferences prefs() {
        // The same SharedPreferences that the app reads, so keys written here change its
        // behaviour.
        return AppComponents.getInstance().preferences.prefs;
    }

    /** Plays the checked game and hands its OK back, with the level-1 items it taught. */
    private void finishGame(int taught) throws Exception {
        View play = main.get().lessonFragment.playButton;
        // A later call finds Vocabulary and Furniture already checked and skips the taps.
        if (play.getId() != 1) {
            tapText("Vocabulary");
            tapText("Furniture");
        }
        assertEquals(1, play.getId());
        play.performClick();
        idle();
        // This consumes the GameLS intent, so later next calls see what the result started.
        next(GameLSActivity.class, 1);
        // SparseIntArray.get returns 0 for a missing key, so the first game starts the level-one
        // count from 0.
        android.util.SparseIntArray learned = AppComponents.getInstance().letterStatistics.letterCounts;
        learned.put(1, learned.get(1) + taught);
        // Request 1 with RESULT_OK and no data stands for the game returning, which is when Main
        // makes its offers.
        main.get().onActivityResult(1, Activity.RESULT_OK, null);
        idle();
    }

    /** The first-run tutorial ends with its OK. */
    private void closeTutorial() throws Exception {
        TutorialLayout overlay = main.get().findViewById(R.id.layout_tutorial);
        // Robolectric runs the spotlight to its end but, unlike Android, never calls onAnimationEnd.
        for (int i = 0; i < 5 && overlay.getAnimation() != null; i++) idle();
        // The spotlight must have finished before onAnimationEnd is called by hand.
        assertNull(overlay.getAnimation());
        overlay.onAnimationEnd();
        // Up to three OK taps, since the tutorial may have more than one step.
        for (int i = 0; i < 3 && overlay.getVisibility() == View.VISIBLE; i++) {
            main.get().findViewById(R.id.mb_tutorial).performClick();
            idle();
        }
    }

    private <T extends Fragment> T dialog(Class<T> type) {
        // Returns the first attached fragment of the type, or null; it does not check that the
        // dialog is showing.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
