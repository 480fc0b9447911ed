/*
 * Runs the app's main screen. It restores or initializes its flags and sends the user through the
 * phase-one and phase-two loader activities until a category session exists, then hosts the lesson
 * fragment, the navigation drawer, the banners and the prompt dialogs. Most state lives in
 * AppComponents singletons, and UserPreferences values are often kept both as cached fields and as
 * SharedPreferences keys, so many steps read a field, fall back to its stored key and write both.
 * Child screens start with request codes that onActivityResult dispatches on, and game results
 * feed the prompt rules in the nested PromptState. Drawer selections arrive as numeric ids in
 * onIndexChanged.
 */
package com.norvotix.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotix.base.ui.components.AutoScaleTextView;
import com.norvotix.finnish.R;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import unnamed.Achievement;
import unnamed.ActionHandler;
import unnamed.ActivityBannerClickListener;
import unnamed.ActivityController;
import unnamed.AdvertisingDialogFragment;
import unnamed.AppComponents;
import unnamed.CategoryLoaderHolder;
import unnamed.AppUtils;
import unnamed.BannerHelper;
import unnamed.SnapshotEntry;
import unnamed.CategoryLoader2;
import unnamed.CategoryPlayFragment;
import unnamed.ConsentListener;
import unnamed.DeepLinkHandler;
import unnamed.DelayedRefreshTask;
import unnamed.DifficultyDialog;
import unnamed.DrawerListAdapter;
import unnamed.DrawerMenu;
import unnamed.DrawerMenuController;
import unnamed.EuaAction;
import unnamed.ExceptionFormatter;
import unnamed.GameFinishedTask;
import unnamed.GameData;
import unnamed.GamesSignInManager;
import unnamed.InterstitialTask;
import unnamed.ItemStripFragment;
import unnamed.AnalyticsEventBuilder;
import unnamed.AnalyticsTracker;
import unnamed.LetterStatistics;
import unnamed.LevelChangeListener;
import unnamed.LikeConfirmDialog;
import unnamed.LikePrompt;
import unnamed.MenuCallback;
import unnamed.MainTutorialTask;
import unnamed.MessageDialogFragment;
import unnamed.NetworkChecker;
import unnamed.PromoDialog2;
import unnamed.PromptCallback;
import unnamed.RateHelper;
import unnamed.RatePrompt;
import unnamed.DeferredNavigationTask;
import unnamed.ReopenTask;
import unnamed.ResumeTask;
import unnamed.SignInDelayTask;
import unnamed.TicketListener;
import unnamed.MainScreenUpdater;
import unnamed.TutorialManager;
import unnamed.UserPreferences;
import unnamed.GameServiceAdapter;
import unnamed.GamesApi;
import unnamed.ExceptionReporter;

import zendesk.support.ProviderStore;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestUiConfig;

/**
 * Implements the callback interfaces of its dialogs, drawer, sign-in manager, banner helper and
 * tutorial, so each of those components reports straight back to this activity. Every callback
 * below either updates the shared flags or routes to another screen.
 */
public class MainActivity extends AppCompatActivity implements MessageDialogFragment.ResultHandler, RatePrompt.Listener,
        LikePrompt.Listener, MenuCallback, PromptCallback, DrawerMenuController.DrawerCallbacks, CategoryPlayFragment.Listener,
        DifficultyDialog.Listener, BannerHelper.Listener, GamesSignInManager.StateListener, GamesSignInManager.SnapshotListener,
        GamesSignInManager.SignInListener, TutorialManager.TutorialCallback, PromoDialog2.Listener {

    /**
     * True once the phase-one loader has been launched or is not needed. While it is false,
     * onResume starts PhaseOneLSActivity with request 3. It is saved as "si0".
     */
    public boolean phaseOneShown;
    /**
     * Set when settings force a full reload. The next onStart then passes showFr false to
     * showLessonFragment once and clears it.
     */
    public boolean refreshOnStart;
    /**
     * Set each time a game result (request 1) is processed, and saved as "si3".
     */
    public boolean resultHandled;
    /**
     * Cleared when request 7 returns, and saved as "si4".
     */
    public boolean ratingPending;
    /**
     * Mirrors the drawer state: true while the drawer is open, so the search action stays hidden
     * after the menu is rebuilt or the activity is recreated ("si9").
     */
    public boolean searchHidden;
    /**
     * Word id from the last notification intent seen by onNewIntent, or -1 when there is none.
     * When the same id arrives again, the game is not restarted.
     */
    public int lastWordId;
    /**
     * Holds the rate, like and promo flags and the rules that decide which dialog to show.
     * onCreate builds it from the same bundle that the activity restores from.
     */
    public PromptState promptState;

    //Layout

    public DrawerLayout drawerLayout;

    //Menu

    public DrawerMenu navDrawer;
    /**
     * List inside the drawer. setupHeader, refreshList and the drawer adapter all operate on it.
     */
    public ListView drawerList;

    //Prompt management

    public boolean gpsSignInPending;
    /**
     * Set when a level entry (ids 19 to 21) is picked. It makes the phase-loader result handler
     * notify the drawer adapter, and it is saved as "si11".
     */
    public boolean levelPending;
    /**
     * Set by the difficulty dialog's like action. onResume then refreshes the drawer and retries
     * level 2 through onIndexChanged(20).
     */
    public boolean likePending;
    /**
     * Set by settings result 12. onResumeFragments then closes the drawer without animation and
     * clears the flag.
     */
    public boolean drawerResetPending;
    /**
     * Taken from the tutorial overlay's visibility in onPause and applied again in setupViews.
     * While it is true, back presses advance the tutorial and the prompt dialogs stay hidden.
     */
    public boolean tutorialVisible;
    /**
     * Support request id supplied from outside through setRequestId. When it is present, drawer
     * entry 32 opens that request instead of a new one and then clears it.
     */
    public String requestId;

    //Lessons

    public boolean gameLoading = false;
    /**
     * True while a phase loader runs or is queued. It blocks most of onResume and
     * onResumeFragments, stops notification games, and makes onCreate drop the saved bundle.
     */
    public boolean phaseTwoPending = false;
    /**
     * The hosted CategoryPlayFragment. It is set by onAttached or showLessonFragment and set to
     * null when settings force a reload.
     */
    public CategoryPlayFragment lessonFragment = null;
    public MenuItem searchItem = null;
    /**
     * Lets onTutorialHidden try the promo prompt only the first time the tutorial closes in this
     * activity instance.
     */
    public boolean tutorialPromptPending = true;
    /**
     * Limits the level-up dialog to one per activity instance, in addition to the stored
     * "level_up_dialog_show" flag.
     */
    public boolean levelDialogShown = false;
    /**
     * Set when the user likes the page. The next game result then shows LikeConfirmDialog instead
     * of the normal prompt sequence.
     */
    public boolean rateRequested = false;
    /**
     * Letter total over levels 1 to 3, captured in startGame. shouldShowRate compares the current
     * total against it, so only progress made during the game counts.
     */
    public int totalWords = 0;

    /**
     * Restores flags from the bundle, or initializes them on a fresh launch, then migrates level
     * selection once and builds the UI. A recreated activity without a loaded category session
     * stops right after setupViews and leaves phaseOneShown false, so onResume reruns the loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        refreshOnStart = false;

        // Makes the volume keys act on the music stream while this screen is in front, even when
        // nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Created before either branch, so onSaveInstanceState and the result handlers can always
        // use it.
        promptState = new PromptState(savedInstanceState);

        drawerResetPending = false;

        if (savedInstanceState != null) {
            resultHandled = savedInstanceState.getBoolean("si3");
            phaseTwoPending = savedInstanceState.getBoolean("si7");
            phaseOneShown = savedInstanceState.getBoolean("si0");
            ratingPending = savedInstanceState.getBoolean("si4");
            lastWordId = savedInstanceState.getInt("si6");
            searchHidden = savedInstanceState.getBoolean("si9");
            gpsSignInPending = savedInstanceState.getBoolean("si10", false);
            levelPending = savedInstanceState.getBoolean("si11", false);
            likePending = savedInstanceState.getBoolean("si12");
            tutorialVisible = savedInstanceState.getBoolean("si13", false);

            // This case means the process lost its category session and no phase two is pending.
            // The saved bundle is discarded so stale fragments are not restored. The sign-in,
            // ad-preload and deep-link setup further down is skipped here.
            if (isSessionMissing() && !phaseTwoPending) {
                phaseOneShown = false;
                super.onCreate(null);
                setupViews(null);
                return;
            }
        } else {
            phaseTwoPending = false;
            phaseOneShown = false;
            resultHandled = false;
            ratingPending = false;
            lastWordId = -1;
            searchHidden = false;
            gpsSignInPending = false;
            levelPending = false;
            likePending = false;
            tutorialVisible = false;

            // A category session still in memory means the loaders already ran in this process.
            // Phase one is marked as shown and onResume goes straight to the main flow.
            if (!isSessionMissing()) {
                phaseOneShown = true;
            }

            UserPreferences prefs = AppComponents.getInstance().preferences;
            SharedPreferences.Editor editor = prefs.prefs.edit();
            // Each fresh launch increments the session number that the rate and promo thresholds
            // count against.
            editor.putInt("user_session_number", prefs.getSessionNumber() + 1);
            editor.apply();
        }

        // One-time migration from a single difficulty to level multiselect, guarded by
        // "fill_levels_multiselect" (default true, written false at the end). Example: difficulty
        // 3 with prevDiff true selects all three levels; difficulty 2 with prevDiff false selects
        // only intermediate.
        if (AppComponents.getInstance().preferences.prefs.getBoolean("fill_levels_multiselect", true)) {

            UserPreferences prefs = AppComponents.getInstance().preferences;
            // previousDifficulty is read from "prevDiff" only while the cached field is still
            // true. Once it becomes false it stays false without another lookup.
            if (prefs.previousDifficulty) {
                prefs.previousDifficulty = prefs.prefs.getBoolean("prevDiff", true);
            }
            boolean prevDiff = prefs.previousDifficulty;
            int difficulty = AppComponents.getInstance().preferences.getDifficulty();

            switch (difficulty) {
                case 3: {
                    AppComponents.getInstance().preferences.setAdvancedLevelSelected(true);
                    if (prevDiff) {
                        AppComponents.getInstance().preferences.setBeginnerLevelSelected(true);
                        AppComponents.getInstance().preferences.setIntermediateLevelSelected(true);
                    }
                }
                break;
                case 2: {
                    AppComponents.getInstance().preferences.setIntermediateLevelSelected(true);
                    if (prevDiff) {
                        AppComponents.getInstance().preferences.setBeginnerLevelSelected(true);
                    }
                }
                break;
                case 1: {
                    AppComponents.getInstance().preferences.setBeginnerLevelSelected(true);
                }
                break;
            }

            AppComponents.getInstance().preferences.prefs.edit().putBoolean("fill_levels_multiselect", false).apply();
        }

        // During a pending phase two the saved state is not passed up, so restored fragments
        // cannot outlive the reload.
        super.onCreate((!phaseTwoPending) ? (savedInstanceState) : (null));

        // Clears any selection left over from an earlier run before the views are built.
        AppComponents.getInstance().selections.reset();

        AppComponents.getInstance().adManager.preload(getApplicationContext());

        //Games

        AppComponents.getInstance().signInManager.setUpHelper(this);
        // The manager's helper is set up first; this activity then receives its state changes and
        // sign-in results.
        AppComponents.getInstance().signInManager.setStateListener(this);
        AppComponents.getInstance().signInManager.setSignInListener(this);

        setupViews(savedInstanceState);

        try {
            // Request type 8 marks a launch from a word notification. Only the selection is
            // cleared here; onNewIntent handles the word when getIntent() is replayed after the
            // loaders finish.
            if (getIntent().getIntExtra("rid", -1) == 8) {
                AppComponents.getInstance().selections.reset();
            }
        } catch (Exception ignored) {
        }

        try {
            // DeepLinkHandler receives the resolved dynamic link. Any failure to register the
            // listener is dropped.
            FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new DeepLinkHandler(this));
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles notification intents and the store request. It runs both for real new intents and
     * when onActivityResult replays getIntent() after a phase loader finishes, so each branch
     * guards against acting twice.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int requestType = intent.getIntExtra("rid", -1);

        if (requestType == 8) {
            try {
                AppComponents.getInstance().selections.reset();
            } catch (Exception ignored) {
            }

            int wordID = intent.getIntExtra("wid", -1);
            int sdkVersion = Build.VERSION.SDK_INT;
            boolean notificationHandled = true;

            try {
                // Dismisses the word notification (id 1) once the user has reacted to it.
                NotificationManagerCompat.from(this).cancel(1);
            } catch (Exception ignored) {
            }

            // Starts the vocabulary game at the notified word unless this word was already handled
            // or a loader is pending. Example: lastWordId 42 and wid 42 gives no game, no
            // analytics and no usage timestamp.
            if ((wordID != lastWordId) && !phaseTwoPending) {
                int firstWordId = intent.getIntExtra("wid", -1);

                int sectionId = intent.getIntExtra("sid", -1);

                startGame(intent.getIntExtra("cid", -1), sectionId, firstWordId, GameData.GameType.GAMETYPE_VOCABULARY);
            } else {
                notificationHandled = false;
            }

            // Recorded even when no game started, so a later replay of the same intent is ignored
            // too.
            lastWordId = wordID;

            if (notificationHandled) {
                TutorialManager tutorialManager = AppComponents.getInstance().tutorialManager;
                tutorialManager.setScreenDone(TutorialManager.TutorialScreen.AT_MAIN, false);

                String wordLabel = Integer.toString(wordID);
                AnalyticsTracker tracker = AppUtils.analyticsTracker;
                // The tracker can be null, and then the event is skipped.
                if (tracker != null) {
                    AnalyticsEventBuilder event = new AnalyticsEventBuilder();
                    event.set("&ec", "user-notification");
                    event.set("&ea", "un-reacted");
                    event.set("&el", wordLabel);
                    tracker.send(event.build());
                }

                UserPreferences prefs = AppComponents.getInstance().preferences;
                // The usage time is written to the cached field and to "lnu" together.
                long now = prefs.lastUsageTime = System.currentTimeMillis();
                SharedPreferences.Editor editor = prefs.prefs.edit();
                editor.putLong("lnu", now);
                editor.apply();
            }
        } else if (requestType == 9) {
            // The "old" extra marks the intent as consumed, so replaying getIntent() does not open
            // the store a second time.
            if (!intent.getBooleanExtra("old", false)) {
                intent.putExtra("old", true);
                AppUtils.trackUserAction(EuaAction.EUA_REMOVE_ADS, "");
                openStore(GameData.AdPlacement.NOTIFICATION);
            }
        } else {
            // Any other intent lets the stored one-shot flag decide whether the store opens.
            showStoreIfRequested();
        }
    }

    /**
     * Keeps the prompt flags that survive recreation (keys "pds0", "pds1", "psd3", "psd7") and
     * decides which single dialog, if any, appears at a given moment. The rules read counters in
     * UserPreferences, and every path that shows a dialog also writes what stops it from repeating
     * too soon.
     */
    private static class PromptState {

        public PromptState(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                ratingShown = savedInstanceState.getBoolean("pds0");
                likeShown = savedInstanceState.getBoolean("pds1");
                promoReady = savedInstanceState.getBoolean("psd3");
                promptEligible = savedInstanceState.getBoolean("psd7");
            } else {
                ratingShown = false;
                likeShown = false;
                promoReady = false;
                promptEligible = false;
            }
        }

        //Rate and like

        public final boolean shouldShowLike(final int progress) {
            // The like prompt first uses progress. When progress does not qualify, it falls back
            // to the dates of first start and counts attempts, and the date fallback only runs
            // while fewer than three attempts are recorded.
            boolean attemptLike = false;

            // Applies only to a subscribed user without the intermediate purchase and with at most
            // one available level.
            if ((prefs.isSubscribed())
            && !prefs.isIntermediatePurchased()
            && (prefs.isSubscribed())
            && (AppComponents.getInstance().letterStatistics.getAvailableLevels().size() <= 1)) {

                // A cached 0 means not yet loaded, so "likeMsg" is read. It holds the progress
                // recorded when the like prompt was last shown.
                if (prefs.likePoints == 0) {
                    prefs.likePoints = prefs.prefs.getInt("likeMsg", 0);
                }

                // Example: with no earlier prompt (0), progress 30 qualifies. With the last prompt
                // at 150, progress 351 gives 201, which is above 200, so it qualifies. A negative
                // stored value disables this path.
                attemptLike = (prefs.likePoints >= 0) && ((prefs.likePoints != 0) ? (progress - prefs.likePoints > 200) : (progress >= 30));

                // On the progress path the attempt counter is advanced only while it is still 0.
                if (attemptLike && (prefs.getLikeAttempts() == 0)) {
                    prefs.incrementLikeAttempts();
                    prefs.setLikeAttemptTime(Calendar.getInstance().getTimeInMillis());
                }

                if (!attemptLike) {
                    final int likeAttempts = prefs.getLikeAttempts();
                    // The first date-based attempt fires only on the calendar day that is one day
                    // after first start.
                    if (likeAttempts == 0) {
                        final long firstStartMillis = prefs.getFirstApplicationStart();
                        // one day later
                        attemptLike = DateUtils.isToday(firstStartMillis + 86400000L);
                        if (attemptLike) {
                            prefs.incrementLikeAttempts();
                            prefs.setLikeAttemptTime(Calendar.getInstance().getTimeInMillis());
                        }
                    } else if (likeAttempts < 3) {
                        // The second and third date-based attempts fire at any time once a week
                        // has passed since first start.
                        final long firstTimeStarted = prefs.getFirstApplicationStart();
                        // one week later
                        attemptLike = Calendar.getInstance().getTimeInMillis() > firstTimeStarted + 604800000L;
                        if (attemptLike) {
                            prefs.incrementLikeAttempts();
                            prefs.setLikeAttemptTime(Calendar.getInstance().getTimeInMillis());
                        }
                    }
                }
            }

            return attemptLike;
        }

        /**
         * wordCount is the letter total captured at game start, so at least 3 letters must have
         * been learned during the game. The check also requires "user_rate_doing" to be false;
         * handleRateChoice sets it once the user answers.
         */
        public final boolean shouldShowRate(final int wordCount) {
            boolean showRate = false;

            if (!AppComponents.getInstance().preferences.prefs.getBoolean("user_rate_doing", false) && ((getTotalProgress() - wordCount) >= 3)) {
                int sessionsShownNotTriedToRate = AppComponents.getInstance().preferences.prefs.getInt("user_session_try", 0);
                int launchCount = AppComponents.getInstance().preferences.getSessionNumber();

                // "user_session_try" selects the launch threshold. A value of 0 draws 5, 10 or 15
                // at random on each call, 1 needs 50 launches, 2 needs 100, and any other value
                // never shows the prompt. Example: try 0, draw 1 and launchCount 12 means 12 >=
                // 10, so the prompt shows.
                switch (sessionsShownNotTriedToRate) {
                    case 0: {
                        int rnd = new Random().nextInt(3);
                        switch (rnd) {
                            case 0: {
                                if (launchCount >= 5) {
                                    showRate = true;
                                }
                            } break;
                            case 1: {
                                if (launchCount >= 10) {
                                    showRate = true;
                                }
                            } break;
                            case 2: {
                                if (launchCount >= 15) {
                                    showRate = true;
                                }
                            } break;
                        }
                        if (showRate) {
                            // Every decision to show is counted through incrementFailedRateTries.
                            AppComponents.getInstance().preferences.incrementFailedRateTries();
                        }
                    } break;
                    case 1: {
                        if (launchCount >= 50) {
                            showRate = true;
                            AppComponents.getInstance().preferences.incrementFailedRateTries();
                        }
                    } break;
                    case 2: {
                        if (launchCount >= 100) {
                            showRate = true;
                            AppComponents.getInstance().preferences.incrementFailedRateTries();
                        }
                    } break;
                }
            }

            return showRate;
        }

        /**
         * Called after a game returns. It shows at most one dialog, checking in this order: promo
         * video, rate, like. It returns whether a dialog was shown, and nothing is shown while the
         * main tutorial is pending.
         */
        public final boolean showPromptForSession(FragmentActivity activity, final int curentWordID) {
            if (AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_MAIN)) {
                return false;
            }

            final int progress = getTotalProgress();
            boolean videoEligible;

            // The promo needs "user_show_promote_all_in_one" still true and AppUtils.isAppEnabled
            // returning false.
            if (AppComponents.getInstance().preferences.prefs.getBoolean("user_show_promote_all_in_one", true) && !AppUtils.isAppEnabled(activity)) {
                UserPreferences userPreferences = AppComponents.getInstance().preferences;
                int userSavedSession = userPreferences.prefs.getInt("user_save_current_session", 0);

                int sessionBetween;

                // The first check stores the current session number, bumped to 1 if it is 0 so
                // that a stored 0 always means unset, and then waits. Later checks measure
                // sessions since then. Example: saved 4 and current 6 gives 2, which is above 1,
                // so the promo is eligible.
                if (userSavedSession == 0) {
                    SharedPreferences.Editor editor = userPreferences.prefs.edit();
                    int currentSessionNumber = userPreferences.getSessionNumber();
                    if (currentSessionNumber == 0) {
                        currentSessionNumber += 1;
                    }
                    editor.putInt("user_save_current_session", currentSessionNumber);
                    editor.apply();
                    sessionBetween = 0;
                } else {
                    sessionBetween = userPreferences.getSessionNumber() - userSavedSession;
                }

                if (sessionBetween > 1) {
                    videoEligible = true;
                } else {
                    videoEligible = false;
                }
            } else {
                videoEligible = false;
            }

            // promoShown blocks a second promo in this instance, and the stored flag written false
            // blocks it in later sessions.
            if (videoEligible && !promoShown) {
                promoShown = true;

                SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
                editor.putBoolean("user_show_promote_all_in_one", false);
                editor.apply();

                AdvertisingDialogFragment.show(activity);

                return true;
            }

            try {
                // ratingShown is reset right after the dialog shows, so saved instance state does
                // not carry it as true.
                ratingShown = shouldShowRate(curentWordID);
                if (ratingShown) {
                    RatePrompt.show(activity);
                    ratingShown = false;

                    return true;
                }
            } catch (Exception ignored) {
            }

            try {
                // After the like prompt shows, current progress is stored in "likeMsg", so the
                // next progress-based prompt needs more than 200 further letters.
                likeShown = shouldShowLike(progress);
                if (likeShown) {
                    UserPreferences likePrefs = this.prefs;
                    likePrefs.likePoints = getTotalProgress();
                    SharedPreferences.Editor editor = likePrefs.prefs.edit();
                    editor.putInt("likeMsg", likePrefs.likePoints);
                    editor.apply();

                    LikePrompt.show(activity);
                    likeShown = false;

                    return true;
                }
            } catch (Exception ignored) {
            }

            return false;
        }

        /**
         * Called on resume and when the tutorial closes. It shows the promo dialog when
         * isEligibleForPromo holds, and promptEligible is reset once the dialog is up.
         */
        public final boolean tryShowPrompt(FragmentActivity activity) {
            if (AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_MAIN)) {
                return false;
            }

            try {
                promptEligible = isEligibleForPromo();
                if (promptEligible) {
                    markPromoShown(activity);

                    promptEligible = false;

                    return true;
                }
            } catch (Exception ignored) {
            }

            return false;
        }

        /**
         * Any choice marks the rate flow as done through "user_rate_doing", which stops
         * shouldShowRate from firing again. Ordinal 0 opens the store listing, ordinal 1 opens
         * RateHelper, and any other choice only closes the prompt.
         */
        public void handleRateChoice(RatePrompt.Choice choice, FragmentActivity activity) {
            RatePrompt.markDone(activity);

            SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
            editor.putBoolean("user_rate_doing", true);
            editor.apply();

            int ordinal = choice.ordinal();
            if (ordinal == 0) {
                AppUtils.openStoreListing(activity);
            } else if (ordinal == 1) {
                RateHelper.show(activity);
            }
        }

        /**
         * Records the date the promo was shown, under "lPromo" and as a PD_LIKE event. It then
         * resets the level selection to beginner only before showing PromoDialog2.
         */
        public final void markPromoShown(FragmentActivity activity) {
            SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();

            // GregorianCalendar months are zero-based, so one is added before the month is scaled
            // by 100.
            GregorianCalendar gc = new GregorianCalendar();
            int year = gc.get(Calendar.YEAR);

            // stored as yyyyMMdd
            editor.putLong("lPromo", (gc.get(Calendar.MONTH) + 1) * 100 + year * 10000 + gc.get(Calendar.DAY_OF_MONTH));
            editor.apply();

            GregorianCalendar calendar = new GregorianCalendar();

            // Same date as above, from a second calendar, logged with count 1.
            AppComponents.getInstance().activityController.addEvent(ActivityController.Event.Type.PD_LIKE, 1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), true);

            AppComponents.getInstance().preferences.setDifficulty(1);
            AppComponents.getInstance().preferences.setBeginnerLevelSelected((true));
            AppComponents.getInstance().preferences.setIntermediateLevelSelected((false));

            PromoDialog2.show(activity);
        }

        /**
         * True only for a user with no trial flag, no subscription, no trial days left, no
         * purchase and no login, and whose "likep" flag has been written false.
         */
        public final boolean isEligibleForPromo() {
            UserPreferences prefs = AppComponents.getInstance().preferences;
            // hintSeenFlag caches "trial". Once it is true the key is never read again; while it
            // is false the key is read on every call. onTrialStarted and onPurchaseRequested write
            // it true.
            boolean hasTrial = prefs.hintSeenFlag || (prefs.hintSeenFlag = prefs.prefs.getBoolean("trial", false));
            boolean result = !hasTrial && !AppComponents.getInstance().preferences.isSubscribed() && (AppComponents.getInstance().preferences.getTrialDaysLeft() <= 0) && !AppComponents.getInstance().preferences.isIntermediatePurchased() && !AppComponents.getInstance().preferences.hasAnyPurchase() && !AppComponents.getInstance().preferences.isUserLoggedIn();

            if (result) {
                UserPreferences likePrefs = AppComponents.getInstance().preferences;
                // likePromptChecked defaults to true and is read from "likep" only while it is
                // still true. onLikeResult writes false for subscribed users, which is what makes
                // this check pass.
                if (likePrefs.likePromptChecked) {
                    likePrefs.likePromptChecked = likePrefs.prefs.getBoolean("likep", true);
                }
                result = !likePrefs.likePromptChecked;
            }

            return result;
        }

        /**
         * Overall progress, as the sum of the letter counts for levels 1, 2 and 3. The like and
         * rate rules both use it.
         */
        public static int getTotalProgress() {
            int totalLetters = 0;
            LetterStatistics stats = AppComponents.getInstance().letterStatistics;

            totalLetters = stats.getLetterCount(1) + totalLetters;
            totalLetters = stats.getLetterCount(2) + totalLetters;
            totalLetters = stats.getLetterCount(3) + totalLetters;

            return totalLetters;
        }

        //Dialogs control

        public boolean promoShown = false;
        /**
         * Set after a game when the current level counts as completed, and saved as "psd3".
         */
        public boolean promoReady;
        public boolean likeShown;
        public boolean ratingShown;
        public boolean promptEligible;

        //Data

        public final UserPreferences prefs = AppComponents.getInstance().preferences;
    }

    //Activity events

    @Override
    public void onStart() {
        // On each start it shows the activity ad, makes sure crash reports use ExceptionFormatter,
        // starts the games client, shows or refreshes the lesson fragment, and requests ad consent
        // when needed.
        super.onStart();

        AppUtils.presentActivityAd(this);

        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The formatter is replaced only when the installed default handler is an
        // ExceptionReporter that does not already use an ExceptionFormatter.
        if (defaultHandler instanceof ExceptionReporter) {
            ExceptionReporter exceptionReporter = (ExceptionReporter) defaultHandler;
            if (!(exceptionReporter.formatter instanceof ExceptionFormatter)) {
                exceptionReporter.formatter = new ExceptionFormatter();
            }
        }

        GamesSignInManager gamesSignInManager = AppComponents.getInstance().signInManager;
        if (gamesSignInManager.helper != null) {

            if (AppComponents.getInstance().preferences.isGamesSignedIn()) {
                Set<Achievement> achievements = AppComponents.getInstance().achievementManager.pendingAchievements;

                // Tells the manager whether queued achievements exist before the games client
                // starts.
                gamesSignInManager.hasPendingAchievements = achievements != null && achievements.size() > 0;

                gamesSignInManager.helper.onStart(this);
            }

            // Stored weakly so the manager does not keep the activity alive; onStop clears it.
            gamesSignInManager.activityRef = new WeakReference<>(this);
        }

        if (!MainActivity.isSessionMissing()) {
            // Runs only with a loaded session. showFr becomes false right after a settings reload
            // or while phase two is pending.
            showLessonFragment(!refreshOnStart && !phaseTwoPending, false);
            refreshOnStart = false;
        }

        if (lessonFragment != null) {
            lessonFragment.refreshFragments(true);
        }

        if (AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_MAIN)) {
            // Content stays disabled while the main-screen tutorial waits; setTutorialActive and
            // onTutorialHidden enable it again.
            AppUtils.setContentEnabled(this, false);
        }

        //Check if user allows or block ad in Europe (if needed)

        if (!AppComponents.getInstance().preferences.hasAnyPurchase() && !AppComponents.getInstance().preferences.isAcceptedRules()) {
            // Consent is requested only for users without a purchase who have not accepted the
            // rules. ConsentListener receives the answer.
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            String[] publisherIds = {"pub-0000000000000000"};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentListener(this));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the games client and drops the activity reference set in onStart, then prepares
        // the next activity ad.
        GamesSignInManager gamesSignInManager = AppComponents.getInstance().signInManager;
        GameServiceAdapter helper = gamesSignInManager.helper;
        if (helper != null) {
            helper.onStop();

            WeakReference<Activity> activityRef = gamesSignInManager.activityRef;
            if (activityRef != null) {
                activityRef.clear();
            }
        }

        AppUtils.prepareActivityAd(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs again on every resume because orientation or purchase state may have changed.
        hideAdsIfNoRoom();

        // While a loader runs, nothing else happens here; its result comes back through
        // onActivityResult.
        if (phaseTwoPending) {
            return;
        }

        if (!phaseOneShown) {
            // Set before the launch so that a second onResume cannot start the loader twice.
            // Results for request 3 arrive in onActivityResult.
            phaseOneShown = true;
            Intent intent = new Intent(this, PhaseOneLSActivity.class);
            startActivityForResult(intent, 3);
            return;
        }

        // While a game is starting, its result handler performs the refresh instead.
        if (gameLoading) {
            return;
        }

        // A like from the difficulty dialog changes the top section, so it is rebuilt first.
        if (navDrawer != null && likePending) {
            navDrawer.refreshTopSection();
            navDrawer.adapter.notifyDataSetChanged();
        }

        if (navDrawer != null) {
            // Refresh only when the drawer already lists the level items
            boolean hasLevelItem = false;
            DrawerListAdapter adapter = navDrawer.adapter;

            if (adapter != null) {
                // Id 19 is the first level entry, the same id that onIndexChanged treats as level
                // 1.
                for (int index = 0; index < adapter.current.childCount(); index++) {
                    DrawerMenuController.MenuItemNode item = adapter.current.getChild(index);
                    if (item != null && item.id == 19) {
                        hasLevelItem = true;
                        break;
                    }
                }
            }

            if (hasLevelItem) {
                navDrawer.setupHeader(drawerList);
                navDrawer.adapter.notifyDataSetChanged();

                if (likePending) {
                    // Cleared before the retry so that onIndexChanged(20), which maps to level 2,
                    // runs only once.
                    likePending = false;
                    onIndexChanged(20);
                }
            }
        }

        AppComponents.getInstance().adManager.setBannerListener(this);

        try {
            ProviderStore providerStore = Support.INSTANCE.provider();
            RequestProvider requestProvider = providerStore.requestProvider();
            // Support ticket updates for this device are delivered to TicketListener; failures are
            // dropped.
            requestProvider.getUpdatesForDevice(new TicketListener(this));
        } catch (Exception ignored) {
        }

        showStoreIfRequested();
    }

    /**
     * Runs after fragments resume. On the normal main screen it refreshes the strips, tries the
     * promo unless the level-up dialog appears, saves the cloud snapshot and schedules ResumeTask.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        if (!isFinishing() && !phaseTwoPending && !gameLoading && phaseOneShown) {

            if (lessonFragment != null) {
                lessonFragment.refreshFragments(true);
            }

            // showLevelUpDialog is evaluated last, so it runs only when the tutorial checks pass.
            // When it shows its dialog, the promo is skipped for this resume.
            if (promptState != null && !tutorialVisible && !AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_MAIN) && !showLevelUpDialog()) {
                promptState.tryShowPrompt(this);
            }

            GamesSignInManager gamesSignInManager = AppComponents.getInstance().signInManager;
            gamesSignInManager.saveSnapshot(this);

            final Handler handler = new Handler();
            // ResumeTask runs 500 ms after the fragments resume.
            handler.postDelayed(new ResumeTask(this), 500);

            if (drawerResetPending) {
                DrawerMenuController drawer = navDrawer;
                DrawerLayout layout = drawer.drawerLayout;
                if (layout != null) {
                    // 8388611 is the value of Gravity.START. The drawer closes without animation
                    // and the toggle icon is then synced.
                    layout.closeDrawer(8388611, false);
                    drawer.syncToggle();
                }
                drawerResetPending = false;
            }
        }
    }//onResumeFragments

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (navDrawer != null) {
            // Keeps the toggle icon in step with the drawer state restored by the framework.
            navDrawer.syncToggle();
        }
    }

    /**
     * These keys must match the ones read in onCreate and in PromptState's constructor.
     * promptState is always set by then because onCreate builds it first.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("si0", phaseOneShown);
        outState.putBoolean("si3", resultHandled);
        outState.putBoolean("si4", ratingPending);
        outState.putInt("si6", lastWordId);
        outState.putBoolean("si7", phaseTwoPending);
        outState.putBoolean("si9", searchHidden);
        outState.putBoolean("si10", gpsSignInPending);
        outState.putBoolean("si11", levelPending);
        outState.putBoolean("si12", likePending);
        outState.putBoolean("si13", tutorialVisible);

        outState.putBoolean("pds0", promptState.ratingShown);
        outState.putBoolean("pds1", promptState.likeShown);
        outState.putBoolean("psd3", promptState.promoReady);
        outState.putBoolean("psd7", promptState.promptEligible);

        if (navDrawer != null) {
            // The current drawer node id goes into the same bundle that setupViews later passes to
            // navDrawer.restoreState.
            outState.putInt("siNDLPos", navDrawer.adapter.current.id);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // The banner is paused before the framework pause.
        AdView bannerView = AppComponents.getInstance().adManager.banners.get(R.id.ad_layout);
        if (bannerView != null) {
            bannerView.pause();
        }
        super.onPause();

        View tutorialOverlay = findViewById(R.id.layout_tutorial);
        // Whether the tutorial overlay is up is captured here, saved as "si13", and applied again
        // in setupViews.
        tutorialVisible =  (tutorialOverlay != null) && (tutorialOverlay.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Releases the banner and drops drawer references and the header bitmap so they do not
        // hold onto this activity. Each strip fragment present also gets reloadCentral.
        AppComponents.getInstance().adManager.destroyBanner(R.id.ad_layout, this);

        if (navDrawer != null) {
            navDrawer.adapter = null;
            navDrawer.toggle = null;
            navDrawer.drawerLayout = null;

            if (navDrawer.backgroundImage != null) {
                navDrawer.backgroundImage.setImageBitmap(null);
            }
        }

        if (lessonFragment != null) {
            if (lessonFragment.fragments != null) {
                if (lessonFragment.fragments.get(CategoryLoader2.ImageLevel.IS_L1) != null) {
                    lessonFragment.fragments.get(CategoryLoader2.ImageLevel.IS_L1).reloadCentral();
                }
                if (lessonFragment.fragments.get(CategoryLoader2.ImageLevel.IS_L2) != null) {
                    lessonFragment.fragments.get(CategoryLoader2.ImageLevel.IS_L2).reloadCentral();
                }
                if (lessonFragment.fragments.get(CategoryLoader2.ImageLevel.IS_L3) != null) {
                    lessonFragment.fragments.get(CategoryLoader2.ImageLevel.IS_L3).reloadCentral();
                }
            }
        }

        // Requests a collection after the large views have been released.
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are routed to the sign-in manager.
        AppComponents.getInstance().signInManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 game, 2 phase two, 3 phase one, 5 settings, 6 about, 11 achievements,
        // 15 store, 17 search, 77 share. Branches that return skip the games helper and the finish
        // checks at the end; branches that break fall through to them.
        switch (requestCode) {
            case 11:
            case 77:
            case 15:
            case 16:
            case 6:
                // These screens need no follow-up.
                return;

            case 7 : {
                ratingPending = false;
            } return;

            case 2:
            case 3: {
                if (navDrawer != null) {
                    if (drawerList != null) {
                        // The drawer list is enabled again after a loader screen.
                        drawerList.setEnabled(true);
                    }
                }

                // Cleared for every loader result and set again only by the result-7 branch.
                phaseTwoPending = false;
                if (resultCode == RESULT_OK) {
                    if (navDrawer != null) {
                        navDrawer.refreshTopSection();
                    }
                    // Replays the launch intent now that loading is done. The lastWordId check and
                    // the "old" extra keep it from acting twice.
                    onNewIntent(getIntent());
                    showLessonFragment(true, true);
                    promptState.promptEligible = promptState.isEligibleForPromo();
                    if (navDrawer != null) {
                        navDrawer.setupHeader(drawerList);
                        if (levelPending) {
                            navDrawer.adapter.notifyDataSetChanged();
                        }
                    }

                    // false here; drawer entry 38 passes true.
                    AppComponents.getInstance().signInManager.loadSnapshot(this, false);

                    Support.INSTANCE.provider().requestProvider().getUpdatesForDevice(new TicketListener(this));

                } else if (resultCode == 7) {
                    // Result 7 reruns phase one with "pb". phaseTwoPending is set after the launch
                    // so onResume keeps waiting. The shared checks after the switch then finish
                    // the activity on RESULT_CANCELED.
                    phaseOneShown = true;
                    Intent intent = new Intent(this, PhaseOneLSActivity.class);
                    intent.putExtra("pb", true);
                    startActivityForResult(intent, 3);
                    phaseTwoPending = true;
                }
            } break;

            case 17: {
                ActionHandler actionHandler = AppComponents.getInstance().actionHandler;
                // Releases the action handler's callback and activity.
                actionHandler.callback = null;
                actionHandler.activityRef = new WeakReference<>(null);
                if (resultCode == 6) {
                    // Restart the app
                    Context context = getApplicationContext();
                    Intent mStartActivity = new Intent(context, MainActivity.class);
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mStartActivity.putExtra("KRI", (Parcelable) null);
                    context.startActivity(mStartActivity);
                    if (context instanceof Activity) {
                        ((Activity)context).finish();
                    }

                    // Result 6 relaunches the main screen in a new task and then ends the process,
                    // so every singleton is rebuilt from scratch.
                    Runtime.getRuntime().exit(0);
                } else if (resultCode == 13) {
                    // Result 13 only refreshes the drawer.
                    if (navDrawer != null) {
                        navDrawer.setupHeader(drawerList);
                        navDrawer.refreshTopSection();
                        navDrawer.adapter.notifyDataSetChanged();
                    }
                }
            }
            return;

            case 5: {
                // Settings can change text, so the cached text sizes and widths are cleared for
                // every settings result.
                AutoScaleTextView.textSizeCache.clear();
                AutoScaleTextView.textWidthCache.clear();

                // Result 10 tears everything down: the strips are reset, the fragment is removed
                // and the loader session is destroyed. phaseTwoPending and refreshOnStart are then
                // set so the delayed refresh rebuilds the screen and onStart shows no fragment too
                // early.
                if (resultCode == 10) {
                    if (lessonFragment != null) {
                        lessonFragment.category = null;
                        Map<CategoryLoader2.ImageLevel, ItemStripFragment> fragments = lessonFragment.fragments;
                        if (fragments != null) {
                            ItemStripFragment f1 = fragments.get(CategoryLoader2.ImageLevel.IS_L1);
                            if (f1 != null) {
                                f1.reset();
                            }
                            ItemStripFragment f2 = lessonFragment.fragments.get(CategoryLoader2.ImageLevel.IS_L2);
                            if (f2 != null) {
                                f2.reset();
                            }
                            ItemStripFragment f3 = lessonFragment.fragments.get(CategoryLoader2.ImageLevel.IS_L3);
                            if (f3 != null) {
                                f3.reset();
                            }
                        }
                        lessonFragment = null;
                    }

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    Fragment fragment = fragmentManager.findFragmentById(R.id.root_layout);
                    if (fragment != null) {
                        transaction.remove(fragment);
                        // commitAllowingStateLoss does not throw if the state has already been
                        // saved when this runs.
                        transaction.commitAllowingStateLoss();
                    }

                    CategoryLoaderHolder appSession = AppComponents.getInstance().loaders;
                    CategoryLoader2 current = appSession.categoryLoader;
                    if (current != null) {
                        current.loader.session.destroy();
                        appSession.categoryLoader = null;
                    }

                    AppUtils.overrideOpenTransition(this);
                    navDrawer.setupHeader(drawerList);
                    phaseTwoPending = true;
                    refreshOnStart = true;

                    postRefreshDelayed(true);
                } else if (resultCode == 11) {
                    // Result 11 only schedules a delayed refresh.
                    postRefreshDelayed(true);
                } else if (resultCode == 12) {
                    // Result 12 also closes the drawer at the next onResumeFragments.
                    drawerResetPending = true;
                    postRefresh();
                }
            } return;

            case 1: {
                // Game result. With a session loaded, it decides whether the current level counts
                // as completed, for the promo flags.
                if (!isSessionMissing()) {
                    PromptState state = promptState;
                    int difficulty = state.prefs.getDifficulty();
                    boolean levelCompleted;
                    if (!state.prefs.isLevelPurchased(difficulty)) {
                        SparseIntArray learnedWords = AppComponents.getInstance().letterStatistics.letterCounts;
                        // Example: difficulty 1 with 1000 learned letters counts as completed;
                        // difficulty 2 or higher needs 500. Missing counts are read as 0.
                        levelCompleted = (learnedWords == null ? 0 : learnedWords.get(difficulty)) >= (difficulty >= 2 ? 500 : 1000);
                    } else {
                        levelCompleted = false;
                    }
                    state.promoReady = levelCompleted;
                    state.promptEligible = state.isEligibleForPromo();
                    if (lessonFragment != null) {
                        lessonFragment.refreshFragments(true);
                    }
                    navDrawer.setupHeader(drawerList);
                }

                resultHandled = true;
                // Cleared so that onResume and onResumeFragments resume their normal work.
                gameLoading = false;

                if (resultCode == RESULT_OK) {
                    Handler handler = new Handler();
                    // GameFinishedTask runs 555 ms after a completed game.
                    handler.postDelayed(new GameFinishedTask(this), 555);

                } else if (resultCode == 9) {
                    // Result 9 reports a game that could not start. scID picks a title and body
                    // pair; any other id gets a generic body with an empty title. The return skips
                    // the prompts and the ad preload.
                    int resultScreenID = (data != null) ? (data.getIntExtra("scID", -1)) : (-1);
                    int messageTitle;
                    int messageText;

                    switch (resultScreenID) {
                        case 16902: {
                            messageTitle = R.string.new_all_title;
                            messageText = R.string.new_all_body;
                        } break;

                        case 16903: {
                            messageTitle = R.string.new_wrong_title;
                            messageText = R.string.new_wrong_body;
                        } break;

                        case 16904: {
                            messageTitle = R.string.new_right_title;
                            messageText = R.string.new_right_body;
                        } break;

                        case 16905: {
                            messageTitle = R.string.new_favorite_title;
                            messageText = R.string.new_favorite_body;
                        } break;

                        default: {
                            messageText = R.string.not_enough_words;
                            messageTitle = 0;
                        } break;
                    }

                    MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_MESSAGE, (messageTitle > 0) ? (getString(messageTitle)) : (""), getString(messageText), 0);

                    return;
                }

                // A pending like confirmation takes the place of the normal prompt sequence.
                if (rateRequested) {
                    rateRequested = false;
                    LikeConfirmDialog.show(this);

                } else if (promptState != null && !tutorialVisible && !AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_MAIN) && !showLevelUpDialog()) {
                    promptState.showPromptForSession(this, totalWords);
                }

                AppComponents.getInstance().adManager.preload(getApplicationContext());
            } return;

            default: {

            } break;
        }

        // Codes not handled above go to the games helper first. Otherwise result 2 is tracked as a
        // failed data load and the activity finishes, and a cancelled result also finishes it.
        GameServiceAdapter helper = AppComponents.getInstance().signInManager.helper;
        if (helper != null && helper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (resultCode == 2) {
            AppUtils.trackException(new RuntimeException("Data loading failed"), true);
            finish();
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every exception from starting, such as a missing target activity, is dropped so callers
        // carry on.
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // While the tutorial is up, back moves to its next step.
        if (tutorialVisible) {
            AppComponents.getInstance().tutorialManager.onNextStep();
            return;
        }

        DrawerMenuController drawer = navDrawer;
        if (drawer != null) {
            DrawerLayout layout = drawer.drawerLayout;
            // An open start drawer is closed before back can leave the screen.
            if (layout != null && layout.isDrawerOpen(8388611)) {
                layout.closeDrawer(8388611, true);
                drawer.syncToggle();
                return;
            }
        }

        // The exit is tracked before the framework handles back.
        AppUtils.trackUserAction(EuaAction.EUA_EXIT, "");
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        DrawerMenuController drawer = navDrawer;
        if (drawer != null) {
            ActionBarDrawerToggle drawerToggle = drawer.toggle;
            if (drawerToggle != null) {
                // The toggle needs the new configuration, and the header is sized again for the
                // new width.
                drawerToggle.onConfigurationChanged(configuration);
            }
            navDrawer.setupHeader(drawerList);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchItem = menu.findItem(R.id.menu_search);
        searchItem.setVisible(true);
        // A rebuilt menu keeps search hidden while the drawer is open.
        if (searchHidden) {
            searchItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_search) {
            DrawerMenuController drawer = navDrawer;
            if (drawer != null && drawer.onOptionsItemSelected(item)) {
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
        startActivityForResult(new Intent(this, SearchActivity.class), 17);
        AppUtils.overrideRtlOpenTransition(this);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item may not be cached yet if prepare runs before create has stored it.
        if (searchItem == null) {
            searchItem = menu.findItem(R.id.menu_search);
        }
        searchItem.setVisible(!searchHidden);
        // Each time the menu is prepared, MainTutorialTask is posted.
        new Handler().post(new MainTutorialTask(this));
        return super.onPrepareOptionsMenu(menu);
    }

    //Message Dialog

    @Override
    public void onResult(int resultCode) {
        // Result codes from MessageDialogFragment: 5 opens settings, 100 records that the
        // permission dialog was shown under "oa_perm_dialog", and 101 confirms the sign-out dialog
        // from drawer entry 30.
        if (resultCode == 5) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivityForResult(settingsIntent, 5);
        } else if (resultCode == 100)
        {
            UserPreferences prefs = AppComponents.getInstance().preferences;
            prefs.permissionDialogShown = true;
            SharedPreferences.Editor editor = prefs.prefs.edit();
            editor.putBoolean("oa_perm_dialog", prefs.permissionDialogShown);
            editor.apply();
        }
        else if (resultCode == 101) {
            AppComponents.getInstance().signInManager.signOut();
        }
    }

    @Override
    public void onResult(Boolean cancel) {
        if (navDrawer != null) {
            refreshList();
        }
        if (lessonFragment != null && !MainActivity.isSessionMissing()) {
            lessonFragment.refreshFragments(false);
        }
        if (!isFinishing() && cancel) {
            MessageDialogFragment dlg = MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_MESSAGE, getString(R.string.synchronize_dialog_title), getString(R.string.synchronize_dialog_content), 777);
            dlg.setOkText(getString(R.string.synchronize_dialog_button_text));
            dlg.setCancelVisible(false);
        }
    }

    @Override
    public void onMessage(String msg, Boolean cancel) {
        if (navDrawer != null) {
            refreshList();
        }
        if (!isFinishing() && cancel) {
            // A null or empty message falls back to the general error text.
            msg = ((msg != null) && (!msg.isEmpty())) ? (msg) : (getString(R.string.error_general_message));
            MessageDialogFragment dlg = MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_MESSAGE, getString(R.string.synchronize_dialog_title), msg, 777);
            dlg.setOkText(getString(R.string.synchronize_dialog_button_text));
            dlg.setCancelVisible(false);
        }
    }

    //Navigation drawer

    @Override
    public void onClosed() {
        // Closing the drawer shows search again, posts a navigation refresh and schedules the main
        // tutorial, which starts only if it is not already visible.
        if (searchItem != null) {
            searchItem.setVisible(true);
        }

        searchHidden = false;
        postRefresh();

        AppUtils.postDelayedStart(this, TutorialManager.TutorialScreen.AT_MAIN, this, !tutorialVisible, false);
    }

    @Override
    public void onOpened() {
        // Search is hidden while the drawer is open; searchHidden keeps that across menu rebuilds.
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        searchHidden = true;
    }

    //Rating and like callbacks

    @Override
    public void onShareSelected(String msg) {
    }

    @Override
    public void onRateChoice(RatePrompt.Choice choice, String label) {
        // The choice is stored first; analytics are sent only when a label is given.
        promptState.handleRateChoice(choice, this);
        if (label != null) {
            AnalyticsTracker tracker = AppUtils.analyticsTracker;
            AnalyticsEventBuilder event = new AnalyticsEventBuilder();
            event.set("&ec", "Dialogs");
            event.set("&ea", "Rate us");
            event.set("&el", label);
            tracker.send(event.build());
        }
    }

    @Override
    public void setTutorialActive(boolean active) {
        // Content is enabled again whether the tutorial becomes active or not.
        AppUtils.setContentEnabled(this, true);
        tutorialVisible = active;
    }

    @Override
    public void onLikeResult(boolean liked, String label) {
        // For a subscribed user, a like writes "likep" false, which makes isEligibleForPromo
        // possible, and adds 7 trial days. rateRequested queues LikeConfirmDialog for the next
        // game result.
        if (liked) {
            if (AppComponents.getInstance().preferences.isSubscribed()) {
                UserPreferences prefs = AppComponents.getInstance().preferences;
                prefs.likePromptChecked = false;
                SharedPreferences.Editor editor = prefs.prefs.edit();
                editor.putBoolean("likep", prefs.likePromptChecked);
                editor.apply();
                AppComponents.getInstance().preferences.addTrialDays(7);
            }
            rateRequested = true;

            AppUtils.openFacebookPage(this);
        }

        // The event is sent for likes and dismissals alike.
        AnalyticsTracker tracker = AppUtils.analyticsTracker;
        AnalyticsEventBuilder event = new AnalyticsEventBuilder();
        event.set("&ec", "Dialogs");
        event.set("&ea", "Facebook LIKE");
        event.set("&el", label);
        tracker.send(event.build());
    }

    //Drawer menu

    @Override
    public void onIndexChanged(int index) {
        // Drawer ids: 1 settings, 19 to 21 levels, 2 store, 30 sign-in or sign-out, 31
        // achievements, 3 rate, 4 more apps, 32 support, 37 interstitial, 38 cloud load, 39
        // offline notice, 40 share, 12 about, and 6 to 10 external pages.
        switch (index) {
            case 1: {
                startActivityForResult(new Intent(this, SettingsActivity.class), 5);
                AppUtils.overrideRtlOpenTransition(this);

            } break;

            case 19:
            case 20:
            case 21: {
                levelPending =  true;
                // 19 maps to level 1, 20 to level 2 and 21 to level 3.
                int level = index - 18;

                // The fragment is shown only for an unlocked level; otherwise tryShowInterstitial
                // has already opened the unlock dialog.
                if (tryShowInterstitial(level)) {
                    showLessonFragment(true, false);
                }

            } break;

            case 2: {

                openStore(GameData.AdPlacement.MENU);
            } break;

            case 30: {
                GamesSignInManager gamesSignInManager = AppComponents.getInstance().signInManager;
                // A signed-in user gets a confirmation dialog with code 101, which onResult turns
                // into sign-out. Otherwise sign-in starts if the device is online, and
                // gpsSignInPending lets onStateChanged load the snapshot afterwards.
                if (gamesSignInManager.isSignedIn()) {
                    MessageDialogFragment messageDialog = MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_MESSAGE, getString(R.string.gps_out), getString(R.string.dialog_signout_body), 101);
                    messageDialog.setCancelButton(getString(R.string.dialog_no), 0);
                    messageDialog.setOkText(getString(R.string.dialog_yes));
                    messageDialog.setCancelVisible(true);
                } else {
                    if (NetworkChecker.isConnected(this)) {
                        gpsSignInPending = true;
                        gamesSignInManager.beginUserInitiatedSignIn2(this);
                    } else {
                        MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_MESSAGE, "", getString(R.string.error_no_internet), -1);
                    }
                }

            } break;

            case 31: {
                GamesSignInManager gamesSignInManager = AppComponents.getInstance().signInManager;

                GameServiceAdapter helper = gamesSignInManager.helper;
                // Without a connected helper, signOut resets the sign-in state instead of opening
                // achievements.
                if (helper != null && helper.isSignedIn()) {
                    GoogleApiClient client = gamesSignInManager.helper.getApiClient();
                    startActivityForResult(GamesApi.achievements.getAchievementsIntent(client), 11);
                    AppUtils.trackUserAction(EuaAction.EUA_GAME_CENTER, "");
                } else {
                    gamesSignInManager.signOut();
                }

            } break;

            case 3: {
                AppUtils.openStoreListing(this);
                AppUtils.trackUserAction(EuaAction.EUA_RATE, "");
            } break;

            case 4: {
                if (!isFinishing()) {
                    // If the view intent fails, the same address opens through AppUtils.openUrl.
                    try {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/apps/dev?id=0000000000000000000"));
                        this.startActivity(goToMarket);
                    } catch (Exception e) {
                        AppUtils.openUrl("https://store.example/apps/dev?id=0000000000000000000", this);
                    }
                }
                AppUtils.trackUserAction(EuaAction.EUA_MORE_APPS, "");
            } break;

            case 32: {
                if (NetworkChecker.isConnected(this)) {
                    // A pending request id opens that support request, is cleared, and ReopenTask
                    // follows after 250 ms. Both support paths return early.
                    if (requestId != null && !requestId.isEmpty()) {
                        RequestUiConfig.Builder builder = RequestActivity.builder();
                        builder.withRequestId(requestId);
                        builder.show(this);
                        requestId = null;
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new ReopenTask(this), 250);

                        return;
                    } else {
                        RequestActivity.builder().show(this);
                        AppUtils.overrideRtlOpenTransition(this);
                        return;
                    }
                } else {
                    MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_MESSAGE, "", getString(R.string.error_no_internet), -1);
                }
            } break;

            case 37: {
                // The ad shows and InterstitialTask is posted to run next.
                AppComponents.getInstance().adManager.showAd();
                android.os.Handler handler = new android.os.Handler();
                handler.post(new InterstitialTask(this));
            } break;

            case 38: {
                refreshList();
                // Passes true, unlike the automatic loads, which pass false.
                AppComponents.getInstance().signInManager.loadSnapshot(this, true);
            } break;

            case 39: {
                MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_MESSAGE, "", getString(R.string.error_no_internet), -1);
            } break;

            case 40: {
                Intent sd = new Intent(this, ShareActivity.class);
                startActivityForResult(sd, 77);
                AppUtils.overrideRtlOpenTransition(this);
            } break;

            case 6: {
                AppUtils.openFacebookPage(this);
                AppUtils.trackSocialEvent("us-facebook", null);
            } break;

            case 8: {
                AppUtils.openUrl("https://photos.example/appmaker", this);
            } break;

            case 10: {
                AppUtils.openUrl("https://www.appmaker.example/contact-us/", this);
                AppUtils.trackSocialEvent("us-contact", null);
            } break;

            case 9: {
                AppUtils.openUrl("https://video.example/user/appmaker", this);
                AppUtils.trackSocialEvent("us-youtube", null);
            } break;

            case 7: {
                AppUtils.openUrl("https://social.example/appmaker", this);
                AppUtils.trackSocialEvent("us-twitter", null);
            } break;

            case 12: {
                startActivityForResult(new Intent(this, AboutActivity.class), 6);
                AppUtils.overrideRtlOpenTransition(this);
            } break;

            default: {

            } break;
        }
    }

    /**
     * Returns true only for a level in getAvailableLevels. In that case it also switches
     * difficulty, refreshes the drawer and schedules a delayed refresh.
     */
    public final boolean tryShowInterstitial(int level) {
        ArrayList<Integer> unlockedLevels = AppComponents.getInstance().letterStatistics.getAvailableLevels();

        // An unlocked level switches the difficulty, persists "current_downloaded_level" and
        // returns true to show the lesson fragment; PhaseTwo, run again, downloads a missing pack.
        if (unlockedLevels.contains(level)) {
            AppComponents.getInstance().preferences.setDifficulty(level);
            UserPreferences prefs = AppComponents.getInstance().preferences;
            SharedPreferences.Editor editor = prefs.prefs.edit();
            editor.putInt("current_downloaded_level", level);
            editor.apply();
            // Both the adapter and the header change when the difficulty changes.
            navDrawer.adapter.notifyDataSetChanged();
            navDrawer.setupHeader(drawerList);
            postRefreshDelayed(false);
            return true;
        }

        // Locked levels show the unlock dialog with progress on the level below. For
        // level 3 that is getLetterCount(2) measured against 500; for level 2 it is
        // getLetterCount(1) against 1000.
        int learnedWords = AppComponents.getInstance().letterStatistics.getLetterCount(level - 1);
        int requiredWords = level == 2 ? 1000 : 500;
        int icon = level == 2 ? R.drawable.ic_beg : R.drawable.ic_int;
        DifficultyDialog.Type type = level == 3 ? DifficultyDialog.Type.UDT_ADV : DifficultyDialog.Type.UDT_INTER;
        DifficultyDialog.show(this, learnedWords, requiredWords, icon, level, type);
        return false;
    }

    /**
     * True when there is no category loader or its inner loader is null. onCreate, onStart and the
     * game result use it to decide whether the loaders must run.
     */
    public static boolean isSessionMissing() {
        CategoryLoader2 current = AppComponents.getInstance().loaders.categoryLoader;
        return (current == null) || (current.loader == null);
    }

    /**
     * Rebuilds the top section and the list rows; refreshList only rebuilds the header.
     */
    public void refreshDrawer() {
        DrawerMenuController drawer = navDrawer;
        if (drawer != null) {
            navDrawer.refreshTopSection();
            navDrawer.adapter.notifyDataSetChanged();
        }
    }

    public final void refreshList() {
        DrawerMenu drawer = navDrawer;
        if (drawer != null && drawerList != null) {
            try {
                // A failing header rebuild is dropped so callers from async callbacks carry on.
                drawer.setupHeader(drawerList);
            } catch (Exception ignore) {
            }
        }
    }

    public void postRefreshDelayed(boolean forMainCategory) {
        Handler handler = new Handler();
        // The delay equals the platform's short animation time, so the refresh waits for the
        // current transition.
        handler.postDelayed(new DelayedRefreshTask(this, forMainCategory), getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public final void postRefresh() {
        Handler handler = new Handler();
        // DeferredNavigationTask runs on a later pass of the main looper, after the current
        // callback returns.
        handler.post(new DeferredNavigationTask(this));
    }

    /**
     * Shows the suggestion to move up a level at most once per install. It applies only to users
     * without purchase or login, and returns whether the dialog appeared.
     */
    public final boolean showLevelUpDialog() {
        boolean dialogShown = false;

        int userLevel = AppComponents.getInstance().preferences.getDifficulty();
        int lettersCount = AppComponents.getInstance().letterStatistics.getLetterCount(userLevel);

        if (!AppComponents.getInstance().preferences.hasAnyPurchase() && !AppComponents.getInstance().preferences.isUserLoggedIn()) {
            switch (userLevel) {
                case 1: {
                    // Level 1 users with trial days left, and level 2 users with ad-free days
                    // left, are skipped.
                    int trialDaysLeft = AppComponents.getInstance().preferences.getTrialDaysLeft();
                    if (trialDaysLeft > 0) {
                        return false;
                    }
                } break;

                case 2: {
                    int adFreeDaysLeft = AppComponents.getInstance().preferences.getAdFreeDaysLeft();
                    if (adFreeDaysLeft > 0) {
                        return false;
                    }
                } break;
            }

            // Example: level 1 with 1000 letters, or level 2 with 500, qualifies; level 3 never
            // does.
            boolean checkLevel = (userLevel == 1 && lettersCount >= 1000) || (userLevel == 2 && lettersCount >= 500);

            if (checkLevel) {
                boolean levelUp = AppComponents.getInstance().preferences.prefs.getBoolean("level_up_dialog_show", false);
                checkLevel = !levelUp;
            }

            if (!levelDialogShown && checkLevel) {
                levelDialogShown = true;

                SharedPreferences.Editor editor = AppComponents.getInstance().preferences.prefs.edit();
                // Stored before showing so the dialog never returns in a later session.
                editor.putBoolean("level_up_dialog_show", true);
                editor.apply();

                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.difficulty_level_change_title))
                        .setMessage(getResources().getString(R.string.difficulty_level_change_text))
                        .setPositiveButton(getResources().getString(R.string.difficulty_level_change_button_ok), new LevelChangeListener(this))
                        .setNegativeButton(getResources().getString(R.string.difficulty_level_change_button_cancel), null).create().show();
                dialogShown = true;
            }
        }

        return dialogShown;
    }

    public static boolean isTutorialVisible(MainActivity activity) {
        return activity.tutorialVisible;
    }

    @Override
    public void onStateChanged(final GamesSignInManager.SignInState state) {
        if (navDrawer != null) {
            navDrawer.updateGpsState(state);
        }

        if (state == GamesSignInManager.SignInState.GPS_SIGNED_IN) {
            final Handler handler = new Handler();
            handler.postDelayed(new SignInDelayTask(this), 2000);

            // Only a sign-in the user started from the drawer loads the snapshot, and it does so
            // once.
            if (gpsSignInPending) {
                refreshList();
                AppComponents.getInstance().signInManager.loadSnapshot(this, false);

                gpsSignInPending = false;
            }
        }
    }

    @Override
    public void showBanner(boolean internal) {

        // An internal banner loads the ad view and hides the default layout; otherwise the default
        // banner is filled and made clickable.
        View bannerLayout = findViewById(R.id.default_banner_main);

        if (internal) {
            AppComponents.getInstance().adManager.loadBanner(R.id.ad_layout, this);
            AdView adView = AppComponents.getInstance().adManager.banners.get(R.id.ad_layout);
            if (adView != null) {
                adView.resume();
            }

            bannerLayout.setVisibility(View.INVISIBLE);
        } else {
            BannerHelper.setupBanner(this, false, (ImageView)findViewById(R.id.iv_default_banner), (TextView)findViewById(R.id.tv_default_banner));
            bannerLayout.setOnClickListener(new ActivityBannerClickListener(this));
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Launches GameLSActivity with request 1 and counts game launches in "game_launches".
     */
    public final void startGame(int categoryID, int subCategoryID, int wordIndex, GameData.GameType gameType) {
        LetterStatistics stats = AppComponents.getInstance().letterStatistics;
        // Snapshot of total progress that shouldShowRate compares against once this game returns.
        totalWords = stats.getLetterCount(1) + stats.getLetterCount(2) + stats.getLetterCount(3);

        // Set so onResume skips its work until the game result clears it.
        gameLoading = true;

        Intent gameIntent = new Intent(this, GameLSActivity.class);

        gameIntent.putExtra("gType", gameType.ordinal());
        gameIntent.putExtra("scID", subCategoryID);
        gameIntent.putExtra("cID", categoryID);

        gameIntent.putExtra("loading", true);
        // -1 means no starting word, so "fwID" is left out.
        if (wordIndex != -1) {
            gameIntent.putExtra("fwID", wordIndex);
        }

        startActivityForResult(gameIntent, 1);

        UserPreferences prefs = AppComponents.getInstance().preferences;
        // onFirstGameLaunch runs only while the stored launch count is still 0.
        if (prefs.gameLaunches == 0) {
            prefs.onFirstGameLaunch();
        }
        prefs.gameLaunches++;
        SharedPreferences.Editor editor = prefs.prefs.edit();
        editor.putInt("game_launches", prefs.gameLaunches);
        editor.apply();
    }

    /**
     * Static setters return the value they store.
     */
    public static boolean setPhaseOne(MainActivity activity, boolean phaseOne) {
        activity.phaseOneShown = phaseOne;
        return phaseOne;
    }

    public static boolean setPhaseTwo(MainActivity activity, boolean phaseTwo) {
        activity.phaseTwoPending = phaseTwo;
        return phaseTwo;
    }

    /**
     * Opens the store with request 15, recording where it was opened from as the placement
     * ordinal.
     */
    public void openStore(GameData.AdPlacement placement) {
        Intent i = new Intent(this, StoreActivity.class);

        i.putExtra("pSource", placement.ordinal());

        startActivityForResult(i, 15);
        AppUtils.overrideRtlOpenTransition(this);
    }

    public static void showStoreIfRequested(MainActivity activity) {
        activity.showStoreIfRequested();
    }

    public static void postRefresh(MainActivity activity) {
        activity.postRefresh();
    }

    public static String getRequestId(MainActivity activity) {
        return activity.requestId;
    }

    public static DrawerMenu getNavDrawer(MainActivity activity) {
        return activity.navDrawer;
    }

    public static String setRequestId(MainActivity activity, String requestId) {
        activity.requestId = requestId;
        return requestId;
    }

    /**
     * A positive count shows the animated ticket icon; 0 or less restores the plain support icon.
     * It does nothing when the icon's view is gone.
     */
    public static void showSupportIcon(MainActivity activity, int count) {
        DrawerMenu drawer = activity.navDrawer;
        if (drawer != null) {
            WeakReference<ImageView> supportIcon = drawer.supportIconRef;
            if (supportIcon != null && supportIcon.get() != null) {
                if (count > 0) {
                    drawer.supportIconRef.get().setImageResource(R.drawable.ticket_update_notification);
                    ((AnimationDrawable) drawer.supportIconRef.get().getDrawable()).start();
                } else {
                    drawer.supportIconRef.get().setImageResource(R.drawable.ic_support);
                }
            }
        }
    }

    /**
     * One-shot: the stored flag is cleared right after the store opens, and failures are dropped.
     */
    public final void showStoreIfRequested() {
        try {
            if (AppComponents.getInstance().preferences.prefs.getBoolean("pref_should_show_store", false)) {
                startActivity(new Intent(this, StoreActivity.class));
                AppUtils.overrideRtlOpenTransition(this);
                AppComponents.getInstance().preferences.setShouldShowStore(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears caches and reruns phase two with request 2. Both phase flags are set so onResume
     * waits for the result.
     */
    public void restartPhaseTwo() {
        AppUtils.resetCaches();
        phaseOneShown = true;
        phaseTwoPending = true;
        Intent intent = new Intent(this, PhaseTwoLSActivity.class);
        intent.putExtra("pb", true);
        intent.putExtra("ndap", true);
        startActivityForResult(intent, 2);
    }

    public final void hideAdsIfNoRoom() {
        // The ad area is removed on small screens in portrait, and for anyone with a purchase or
        // accepted rules. A size class of 1 or less means small or undefined.
        if ((getResources().getConfiguration().screenLayout & 0xf) <= 1 && !AppUtils.isLandscape(this)
                || AppComponents.getInstance().preferences.hasAnyPurchase()
                || AppComponents.getInstance().preferences.isAcceptedRules()) {
            findViewById(R.id.l_ads).setVisibility(View.GONE);
        }
    }

    /**
     * Writing "trial" true makes isEligibleForPromo false from then on. The screen update is
     * posted before tracking.
     */
    @Override
    public void onTrialStarted(String label) {
        UserPreferences prefs = AppComponents.getInstance().preferences;
        prefs.hintSeenFlag = true;
        SharedPreferences.Editor editor = prefs.prefs.edit();
        editor.putBoolean("trial", prefs.hintSeenFlag);
        editor.apply();
        new Handler().post(new MainScreenUpdater(this));
        AppUtils.trackTrialStarted(label);
    }

    /**
     * Also writes "trial" true, then opens the store with billing started.
     */
    @Override
    public void onPurchaseRequested(String label) {
        UserPreferences prefs = AppComponents.getInstance().preferences;
        prefs.hintSeenFlag = true;
        SharedPreferences.Editor editor = prefs.prefs.edit();
        editor.putBoolean("trial", prefs.hintSeenFlag);
        editor.apply();
        openStoreWithPurchase(label);
    }

    /**
     * Opens the store with the dialog placement and "startIAB". The label is forwarded for
     * analytics only when it is non-null.
     */
    public void openStoreWithPurchase(String label) {
        Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("pSource", GameData.AdPlacement.DIALOG.ordinal());
        intent.putExtra("startIAB", true);
        if (label != null) {
            intent.putExtra("ie_send_ga", label);
        }
        startActivityForResult(intent, 15);
        AppUtils.overrideRtlOpenTransition(this);
    }

    /**
     * The fragment registers itself when attached, which also covers instances restored by the
     * framework.
     */
    @Override
    public void onAttached(CategoryPlayFragment fragment) {
        this.lessonFragment = fragment;
    }

    @Override
    public void onQueueChanged(SnapshotEntry gameItem, SnapshotEntry categoryItem) {
        // Both entries are needed. The category entry supplies parentId as the category and key as
        // the subcategory.
        if (gameItem != null && categoryItem != null) {
            // gameItem.key indexes GameType.values(), so it must be a valid ordinal.
            startGame(categoryItem.parentId, categoryItem.key, -1, GameData.GameType.values()[gameItem.key]);
        }
    }

    @Override
    public void onDifficultyAction(DifficultyDialog.Action action, int level) {
        if (action == DifficultyDialog.Action.UD_STORE) {
            openStore(GameData.AdPlacement.UNLOCK_DIALOG);
        }
        if (action == DifficultyDialog.Action.UD_LIKE) {
            likePending = true;
            UserPreferences prefs = AppComponents.getInstance().preferences;
            prefs.prefs.edit().putInt("pref_bonus_count", prefs.getBonusCount() + 1).apply();
        }
    }

    @Override
    public void onTutorialHidden() {
        tutorialVisible = false;
        AppUtils.setContentEnabled(this, true);
        if (tutorialPromptPending && promptState != null && !tutorialVisible && !AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_MAIN)) {
            tutorialPromptPending = false;
            promptState.tryShowPrompt(this);
        }
    }

    @Override
    public void onDialogClosed() {
    }

    //Cloud save

    @Override
    public void onSaveDone() {
        // Cloud save results only refresh the drawer header.
        refreshList();
    }

    @Override
    public void onSaveError(String message) {
        refreshList();
    }

    /**
     * Builds the layout, toolbar, action bar and drawer, then sizes the drawer and its header. It
     * queues the settings tutorial and hides ads when there is no room.
     */
    public final void setupViews(Bundle savedInstanceState) {
        AppUtils.overrideOpenTransition(this);
        setContentView(R.layout.activity_main);
        ImageView backgroundView = (ImageView) findViewById(R.id.iv_bk);

        // Shows the overlay again when it was visible before recreation.
        if (tutorialVisible) {
            findViewById(R.id.layout_tutorial).setVisibility(View.VISIBLE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }

        // On screens up to large in landscape, the toolbar and its shadow are removed to save
        // height.
        if ((getResources().getConfiguration().screenLayout & 0xf) <= 3 && AppUtils.isLandscape(this)) {
            toolbar.setVisibility(View.GONE);
            findViewById(R.id.view_shadow).setVisibility(View.GONE);
        }

        if (getSupportActionBar().getCustomView() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }

        // The options menu is rebuilt for the new layout.
        supportInvalidateOptionsMenu();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_logo);

        String prefixName = getResources().getString(R.string.app_prefix_name);
        String nativeName = getResources().getString(R.string.app_native_name);
        getSupportActionBar().setTitle(prefixName);
        getSupportActionBar().setSubtitle(nativeName);

        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        drawerList = (ListView) findViewById(R.id.lv_drawer);

        // The drawer is wired in a fixed order: toggle, attach, restore, adapter, header.
        navDrawer = new DrawerMenu(this, this);
        navDrawer.initToggle(this, this.drawerLayout, R.string.open_drawer, R.string.close_drawer);
        navDrawer.attachToDrawer(this.drawerLayout);
        navDrawer.restoreState(savedInstanceState);
        navDrawer.attachAdapter(drawerList);
        navDrawer.setupHeader(drawerList);

        TypedValue value = new TypedValue();
        // Resolves the theme's action bar height in pixels, or 0 when the attribute is missing.
        int actionBarSize = getTheme().resolveAttribute(R.attr.actionBarSize, value, true)
                ? TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics()) : 0;

        ViewGroup.MarginLayoutParams layoutParams = (DrawerLayout.LayoutParams) findViewById(R.id.drawer_layout).getLayoutParams();
        Point point = AppUtils.getScreenSize(this);
        // Example: a portrait width of 720 px with a 112 px action bar gives 608 px, capped at
        // max_nd_width.
        layoutParams.width = Math.min((AppUtils.isLandscape(this) ? point.y : point.x) - actionBarSize,
                getResources().getDimensionPixelSize(R.dimen.max_nd_width));

        View header = navDrawer.topLayout;
        if (header != null) {
            // 16:9 header
            ((LinearLayout.LayoutParams) header.getLayoutParams()).height = Math.round(layoutParams.width * 9.0F / 16.0F);
        }

        DrawerLayout layout = this.drawerLayout;
        if (layout != null) {
            // Mode 0 is DrawerLayout's unlocked mode, so the drawer can be swiped open.
            layout.setDrawerLockMode(0);
        }

        // The second toolbar child is tagged as the settings target, and only while the toolbar is
        // shown.
        View settingsView = toolbar.getChildAt(1);
        if (settingsView != null && toolbar.getVisibility() == View.VISIBLE) {
            settingsView.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_SETTINGS);
            AppComponents.getInstance().tutorialManager.queueTutorial(this, TutorialManager.TutorialScreen.AT_MAIN, TutorialManager.ViewTag.VT_SETTINGS);
        }

        hideAdsIfNoRoom();
    }

    /**
     * Creates and adds a new CategoryPlayFragment when none is held, replacing whatever occupies
     * the root layout; otherwise it only refreshes the existing one.
     */
    public final void showLessonFragment(boolean showFr, boolean animate) {
        CategoryPlayFragment fragment = this.lessonFragment;
        if (fragment == null) {
            CategoryPlayFragment newFragment = new CategoryPlayFragment();
            Bundle arguments = newFragment.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putInt("wordID", 0);
            arguments.putBoolean("showFr", showFr);
            arguments.putBoolean("animate", animate);
            newFragment.setArguments(arguments);
            this.lessonFragment = newFragment;

            CategoryPlayFragment added = this.lessonFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment current = fragmentManager.findFragmentById(R.id.root_layout);
            if (current != null) {
                transaction.remove(current);
            }
            transaction.add(R.id.root_layout, added);
            // A plain commit, since this runs from onStart or a result handler.
            transaction.commit();
        } else {
            fragment.refreshFragments(false);
        }
    }
}
