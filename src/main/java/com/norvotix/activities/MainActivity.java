/*
 * Runs the main dashboard screen: a bottom bar with learn, review and more tabs, a toolbar with
 * the course flag, notification badge and offer banners, and overlay fragments placed into shared
 * content containers. Requests from other screens mostly arrive as FlagEvent integers on the
 * EventBus, and onMessageEvent turns each value into one action, such as opening courses, menus,
 * hands-free mode, challenges or ads, or hiding or showing the bar. selectedMenuId records the
 * current tab, and together with resumedOnce it decides whether a tab selection rebuilds its
 * fragment; bottomNavVisible tracks whether the bar is slid in or out. onCreate builds the bar and
 * toolbar, creates the AdManager and posts startup work at 1500 ms and 3000 ms. onResume clears
 * resumedOnce and appearanceApplied, so the first tab selection after creation is the one that
 * always rebuilds.
 */
package com.norvotix.activities;

import cache.BitmapPool;
import cache.CacheCleaner;
import cache.CacheStats;
import cache.CacheWarmer;
import cache.DiskCache;
import cache.MemoryCache;
import cache.ResourceCache;

import ui.ActivityRegistry;
import ui.AppConfig;
import ui.ClickHandler;
import ui.ConsentDialog;
import ui.ImageLoader;
import ui.VersionChecker;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dialogs.ActionDialog;
import dialogs.AdManager;
import dialogs.ChallengeData;
import dialogs.DialogHelper;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.finnish.R;
import com.norvotix.utils.AppActions;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.InAppNotificationService;
import com.norvotix.utils.NotificationPublisher;
import com.norvotix.utils.SessionUtils;
import com.norvotix.utils.SyncUtils;
import com.norvotix.utils.ZendeskHelper;
import com.norvotix.widgets.BottomNavigationBehavior;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.perf.metrics.Trace;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import payments.PaymentStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import perf.PerfTracer;

import analytics.UserTracker;

import fragments.MenuFragment;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import challenge.ChallengeManager;
import challenge.ReminderDialog;

import base.BaseActivity;

import events.FlagEvent;

import refresh.RefreshEvent;

import prefs.PrefKeys;

import zendesk.support.ProviderStore;
import zendesk.support.RequestProvider;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;

import logging.AppLogger;

import dashboard.DashboardFragment;
import photo.PhotoFragment;
import courses.CoursesListFragment;
import courses.CoursesMainFragment;
import favorites.FavoritesFragment;
import gameFlags.CourseEvent;
import menu.MenuDetailFragment;
import notify.NotificationHelper;
import notify.NotificationListFragment;
import offers.OfferInfo;
import placement.PlacementFragment;
import premium.AnalyticsTracker;
import premium.PremiumOfferStore;
import promo.PromoDialog;
import review.HandsFreeFragment;
import reviewFrag.ReviewFragment;
import search.SearchFragment;

/**
 * Implements the bar's item-selected listener so setupBottomNavigation can register the activity
 * itself. ComponentCallbacks2 supplies the TRIM_MEMORY levels that onTrimMemory switches on.
 */
public class MainActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener, ComponentCallbacks2 {

    /**
     * The learn-tab fragment, kept across tab switches so showDashboard can reuse it.
     * removeDashboardFragment sets it to null under memory pressure, and the next showDashboard
     * then creates a new one.
     */
    public DashboardFragment dashboardFragment;
    /**
     * The toolbar flag view, assigned in setupCourseButton. Flag 4 tags it "back" and
     * showCoursesList tags it "add_course". Both use it without a null check, so setupCourseButton
     * must have run first; onCreate ensures this through refreshToolbar.
     */
    public ImageView courseImage;
    /**
     * Premium state for the current course. It is read from PaymentStore in onCreate, onResume and
     * refreshPremiumStatus, and showHandsFreeFragment and the startup runnables rely on it.
     */
    public boolean isPremium;
    /**
     * Created in onCreate. checkAndOpenChallenge, showChallengeOrGame and flag 35 create one
     * lazily if it is still null, but the default branch of onActivityResult uses it directly.
     */
    public AdManager adManager;
    /**
     * orientation and layoutDirection hold the last configuration seen. onConfigurationChanged
     * reworks the toolbar only when one of them differs from the new configuration, so repeated
     * calls with the same values do nothing.
     */
    public int orientation;
    public int layoutDirection;
    /**
     * Most methods look this view up again with findViewById and store it here, rather than
     * trusting an earlier assignment.
     */
    public BottomNavigationView bottomNavigation;
    /**
     * -1 means there is no pending support update. checkSupportUpdates fills this and
     * pendingRequestId, and flag 1 opens that ticket and then resets both.
     */
    public int pendingTicketId = -1;
    public String pendingRequestId = null;
    /**
     * Bundle key under which onSaveInstanceState stores selectedMenuId and onCreate reads it back.
     */
    public final String argumentKey = "main_argument_1";
    /**
     * Counts handled 55555 results, so checkUserState reruns at most once per activity instance.
     */
    public int resultCount = 0;
    /**
     * hideBottomNavigation sets this false and showBottomNavigation sets it true. Flag 35 and
     * removeDashboardFragment use it to tell whether the learn dashboard is actually on screen.
     */
    public boolean bottomNavVisible = true;
    /**
     * Stays true from construction until the end of the first onResume. While it is true, tab
     * handlers rebuild their fragment even if the tab is already selected, and showInterstitial
     * may fall back to the prompt.
     */
    public boolean resumedOnce = true;
    /**
     * Set by flag 38 and restored from saved state. While it is true, showInterstitial returns
     * early and initializeBottomNavigationBar restores the bar instead of reselecting the More
     * tab. onResume clears it.
     */
    public boolean appearanceApplied = false;

    /**
     * Sticky main-thread subscription: the last sticky FlagEvent posted is delivered once the
     * activity subscribes, and every case runs on the UI thread, so views are changed directly. A
     * null event is ignored, and unknown flag values fall to default and do nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlagEvent event) {
        if (event != null) {

            // The flag is logged before dispatch, so the log records the last flag handled even
            // when a case throws.
            AppLogger.getInstance().setKey("trgtregfgdytr", "flag: " + event.getFlag());
            switch (event.getFlag()) {

                case 0: {
                    // Marks the pending support request read, using the values checkSupportUpdates
                    // stored. provider() is read twice and each result is checked before use.
                    if (Support.INSTANCE.provider() != null) {
                        ProviderStore providerStore = Support.INSTANCE.provider();
                        RequestProvider requestProvider = providerStore.requestProvider();
                        if (requestProvider != null) {
                            requestProvider.markRequestAsRead(pendingRequestId, pendingTicketId);
                        }
                    }
                    break;
                }

                case 1: {
                    // A connection type of 0 counts as offline and shows the no-connection dialog;
                    // any other value lets support open.
                    int loggedIn = AppUtils.getConnectionType(this);

                    if (loggedIn != 0) {

                        ZendeskHelper zd = new ZendeskHelper(this);
                        // A pending ticket opens directly and is then cleared, so the next flag 1
                        // opens the general support screen instead.
                        if (pendingTicketId != -1) {
                            AppLogger.getInstance().setKey("njrer", "open ticket");
                            zd.openTicket(this, pendingRequestId, pendingTicketId);
                            pendingTicketId = -1;
                            pendingRequestId = null;
                        } else {

                            AppLogger.getInstance().setKey("njrer", "openZendeskSupport");
                            zd.openSupport(this);
                        }
                    } else {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showDialog(this,
                                getResources().getString(R.string.internet_connection_title),
                                getResources().getString(R.string.internet_connection_message));
                    }
                    break;
                }

                case 3:
                    // Flag 3 opens menu 1 unless the More tab is current. onCreate also posts it
                    // for the open_store intent action, and onActivityResult posts it 100 ms after
                    // request 888 or result 888.
                    if (selectedMenuId != R.id.dash_menu_more) {
                        showMenuFragment(1, event.getAction());
                    }
                    break;

                case 4: {
                    // Opens the course overview over the content area and swaps the flag for a
                    // back image tagged "back". The bar is hidden, and closeTopFragment later
                    // removes the overview and brings the bar back.
                    courseImage.setImageResource(R.drawable.back);
                    courseImage.setTag("back");
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction courseFragmentTransaction = fragmentManager.n();

                    CoursesMainFragment coursesMainFragment = new CoursesMainFragment();
                    courseFragmentTransaction.t(R.anim.slide_left, R.anim.slide_right);
                    courseFragmentTransaction.c(R.id.CoursesContentContainer, coursesMainFragment, "courses_main_fragment");
                    courseFragmentTransaction.i();
                    hideBottomNavigation();
                    break;
                }

                case 5:
                    // Flags 5, 10 and 11 open the course list and hide the bar. 5 uses mode 2, 10
                    // uses mode 2 with checkNoCalibration true, and 11 uses mode 3 with it true.
                    // Flags 30 and 31 open the same lists but leave the bar as it is.
                    showCoursesList(AppUtils.getCourseId(this), 2, true, false);
                    hideBottomNavigation();
                    break;

                case 6:
                    // Flag 6 only hides the bar, for screens that manage their own content.
                    hideBottomNavigation();
                    break;

                case 7: {
                    // The bar comes back only when no search overlay tagged fav_search_frag
                    // exists, so closing some other overlay while search is open keeps the bar
                    // hidden.
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment favSearchFragment = fm.j0("fav_search_frag");
                    if (favSearchFragment == null) {
                        showBottomNavigation();
                    }
                    break;
                }

                case 8: {
                    // Language change: the title text is refreshed, the app locale is applied
                    // again and the resulting configuration is passed to onConfigurationChanged.
                    // The toolbar and bar titles are then rebuilt with needSelectPrevious true, so
                    // the current tab stays selected.
                    TextViewCustom titleMain = findViewById(R.id.title_txt);
                    if (titleMain != null) {
                        titleMain.refreshText();
                    }
                    onConfigurationChanged(AppUtils.applyLocale(this, AppUtils.getAppLanguageId(this)));
                    AppLogger.getInstance().setKey("viherveuihrwei", "FLAG_CHANGE_LANGUAGE ");
                    refreshToolbar();
                    initializeBottomNavigationBar(true);
                    updateToolbar();
                    break;
                }

                case 9:
                    refreshToolbar();
                    break;

                case 10:
                    showCoursesList(AppUtils.getCourseId(this), 2, true, true);
                    hideBottomNavigation();
                    break;

                case 11:
                    showCoursesList(AppUtils.getCourseId(this), 3, true, true);
                    hideBottomNavigation();
                    break;

                case 12:
                    showMenuFragment(18, event.getAction());
                    break;

                case 13:
                    // The review item's intent carries the action, and onNavigationItemSelected
                    // reads and removes it after its 150 ms delay. selectedMenuId is forced to the
                    // learn id first, so the review handler and showReviewFragment both see a
                    // change and rebuild.
                    bottomNavigation = findViewById(R.id.bottom_navigation);

                    if (bottomNavigation != null) {
                        Intent intent = new Intent();
                        intent.putExtra("action", event.getAction());

                        if (bottomNavigation.getMenu().findItem(R.id.dash_menu_review) != null) {
                            bottomNavigation.getMenu().findItem(R.id.dash_menu_review).setIntent(intent);
                        }
                        selectedMenuId = R.id.dash_menu_learn;
                        bottomNavigation.setSelectedItemId(R.id.dash_menu_review);
                    }
                    break;

                case 17:
                    // Runs the ad sequence without resetting notifications.
                    showInterstitial(false);
                    break;

                case 18: {
                    FragmentManager refreshFm = getSupportFragmentManager();
                    // An attached review fragment refreshes in place. Otherwise the review tab is
                    // selected after a RefreshEvent 66 goes to the bus, and 500 ms later a new
                    // BottomNavigationBehavior is handed to the bar's layout params through o().
                    Fragment reviewFragment = refreshFm.j0("dash_bottom_fragment_2131362284");
                    if (reviewFragment != null) {
                        ((ReviewFragment) reviewFragment).refresh();
                    } else {
                        bottomNavigation = findViewById(R.id.bottom_navigation);
                        if (bottomNavigation != null) {
                            EventBus.getDefault().o(new RefreshEvent(66));
                            bottomNavigation.setSelectedItemId(R.id.dash_menu_review);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the bar through getBottomNavigation, so it uses
                                    // whatever view the field holds when the delay runs, not the
                                    // one found when the flag arrived.
                                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getBottomNavigation(MainActivity.this).getLayoutParams();
                                    params.o(new BottomNavigationBehavior());
                                }
                            }, 500);

                        }
                    }
                    break;
                }

                case 19:
                    showMenu(16);
                    break;

                case 20:
                    showMenu(24);
                    break;

                case 21: {
                    // Shows the store warning banner. A date of 0 or less leaves expiryDateText
                    // null, so the warning text is built without an expiry date; a positive date
                    // is formatted as dd.MM.yyyy.
                    RelativeLayout warningContainer = findViewById(R.id.warningContainer);
                    AppLogger.getInstance().setKey("reinvrilevre", "FLAG_SHOW_WARNING_STORE: " + event.getDate() + " " + event.getAction());
                    if (warningContainer != null) {

                        warningContainer.setVisibility(View.VISIBLE);

                        TextViewCustom storeWarningTxt = warningContainer.findViewById(R.id.storeWarningTxt);
                        String expiryDateText = null;
                        if (event.getDate() > 0) {
                            expiryDateText = AppUtils.formatDate(event.getDate(), "dd.MM.yyyy");
                        }
                        storeWarningTxt.setText(AppUtils.getStoreWarningText(this, event.getAction(), expiryDateText));

                        ImageView closeWarningBtn = warningContainer.findViewById(R.id.closeWarningBtn);
                        AppUtils.tintImage(this, closeWarningBtn, 3);
                        // The close button and the banner body both record the close time and hide
                        // the banner; tapping the body also opens menu 1. checkPremiumOffer reads
                        // the stored close state before it raises this flag again.
                        new ClickHandler(closeWarningBtn, true).setOnClickCallback(new ClickHandler.ClickCallback() {

                            @Override
                            public boolean onClick(View view) {
                                AppActions.setWarningClosedTime(MainActivity.this, AppUtils.currentTime());
                                warningContainer.setVisibility(View.GONE);
                                return false;
                            }
                        });

                        new ClickHandler(warningContainer, true).setOnClickCallback(new ClickHandler.ClickCallback() {
                            @Override
                            public boolean onClick(View view) {
                                AppActions.setWarningClosedTime(MainActivity.this, AppUtils.currentTime());
                                warningContainer.setVisibility(View.GONE);
                                showMenu(1);
                                return false;
                            }
                        });

                        // Recorded as shown until onDestroy resets it to false.
                        AppActions.setStoreWarningShown(this, true);
                    }
                    break;
                }

                case 22: {
                    // Always hides the warning banner, and hides the toolbar offer only when
                    // PremiumOfferStore has no offer left.
                    RelativeLayout warningBanner = (RelativeLayout) findViewById(R.id.warningContainer);
                    if (warningBanner != null) {
                        warningBanner.setVisibility(View.GONE);
                    }
                    PremiumOfferStore premiumOfferStore = new PremiumOfferStore(this);
                    if (!premiumOfferStore.hasOffer()) {
                        RelativeLayout premiumToolbarOffer = (RelativeLayout) findViewById(R.id.premiumToolbarOffer);
                        if (premiumToolbarOffer != null) {
                            premiumToolbarOffer.setVisibility(View.GONE);
                        }
                    }
                    break;
                }

                case 24:
                    // Only records the request in refreshPending; this handler takes no further
                    // action on it.
                    refreshPending = true;
                    break;

                case 25:
                    updateNotificationBadge();
                    break;

                case 26:
                    // Searches the whole window by tag for both hands-free buttons and gives each
                    // the premium icon when found. Exceptions are swallowed, so a view with that
                    // tag but a different type does not break event handling. refreshPremiumStatus
                    // is one sender of this flag.
                    try {
                        // Get the root view of the screen
                        View rootView = getWindow().getDecorView();

                        ImageView hfIcon = rootView.findViewWithTag("hands_free_btn_2");
                        if (hfIcon != null) {
                            hfIcon.setImageResource(R.drawable.hands_free_dash_premium);
                        }

                        ImageView hfIcon2 = rootView.findViewWithTag("hands_free_btn_3");
                        if (hfIcon2 != null) {
                            hfIcon2.setImageResource(R.drawable.hands_free_dash_premium);
                        }

                    } catch (Exception e) {
                    }
                    break;

                case 30:
                    showCoursesList(AppUtils.getCourseId(this), 2, false, false);
                    break;

                case 31:
                    showCoursesList(AppUtils.getCourseId(this), 3, false, false);
                    break;

                case 32:
                    // Flag 32 opens hands-free mode, and flag 33 opens menu 1 even when the More
                    // tab is current, unlike flag 3.
                    showHandsFreeFragment(event.getAction());
                    break;

                case 33:
                    showMenuFragment(1, event.getAction());
                    break;

                case 34: {
                    // Loads the current course's challenge. Every listener callback wraps its UI
                    // work in runOnUiThread, so it works whatever thread the manager calls back
                    // on. onDownloading shows the progress view and the error and download
                    // callbacks dismiss it; onDataExist goes straight to the challenge check.
                    final ChallengeData challengeData = new ChallengeData();
                    ChallengeManager manager = new ChallengeManager();
                    manager.setListener(new ChallengeManager.DownloadListener() {
                        @Override
                        public void onDataExist() {

                            AppLogger.getInstance().log("Challenge-> dataExist, checkAndOpenChallenge");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    triggerChallengeCheck(MainActivity.this);
                                }
                            });

                        }

                        @Override
                        public void onErrorDownload(final String response) {
                            AppLogger.getInstance().log("Challenge-> onErrorDownload: " + response);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    challengeData.dismiss();
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showDialog(MainActivity.this,
                                            MainActivity.this.getResources().getString(R.string.dialog_wrong_title),
                                            response);
                                }
                            });
                        }

                        @Override
                        public void onDownloaded() {
                            AppLogger.getInstance().log("Challenge-> onDownloaded: checkAndOpenChallenge");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    challengeData.dismiss();
                                    triggerChallengeCheck(MainActivity.this);
                                }
                            });

                        }

                        @Override
                        public void onDownloading() {
                            AppLogger.getInstance().log("Challenge-> onDownloading: showProgressDialog");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    challengeData.show(MainActivity.this);
                                }
                            });

                        }
                    });

                    manager.loadChallenge(this, AppUtils.getCourseId(this));
                    break;
                }

                case 35:
                    // Prompt 2 appears only when reminders are allowed, the bar is visible, the
                    // learn tab is current and the learning phase is 2. For example, phase 1 on
                    // the learn tab shows nothing.
                    if (AppUtils.canShowReminder(this) && bottomNavVisible) {
                        int tabId = selectedMenuId;
                        if (tabId == R.id.dash_menu_learn) {
                            int learningPhase = AppUtils.getLearningPhase(this);
                            if (learningPhase == 2) {
                                if (adManager == null) {
                                    adManager = new AdManager();
                                }
                                adManager.showPrompt(this, 2);
                            }
                        }
                    }
                    break;

                case 36:
                    // Same path as flag 13, but with the fixed review action 15 instead of the
                    // event's action.
                    bottomNavigation = findViewById(R.id.bottom_navigation);

                    if (bottomNavigation != null) {
                        Intent intent = new Intent();
                        intent.putExtra("action", 15);

                        if (bottomNavigation.getMenu().findItem(R.id.dash_menu_review) != null) {
                            bottomNavigation.getMenu().findItem(R.id.dash_menu_review).setIntent(intent);
                        }
                        selectedMenuId = R.id.dash_menu_learn;
                        bottomNavigation.setSelectedItemId(R.id.dash_menu_review);
                    }
                    break;

                case 37: {
                    // Opens MenuFragment under the tag "menu_without_menu", the same tag
                    // showMenuFragment uses, so clearFragments removes either one.
                    FragmentManager ft = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = ft.n();
                    fragmentTransaction.t(R.anim.slide_left, R.anim.slide_right);
                    MenuFragment menuContent = new MenuFragment();
                    fragmentTransaction.c(R.id.CoursesContentContainer, menuContent, "menu_without_menu").i();
                    hideBottomNavigation();
                    break;
                }

                case 38:
                    // Flag 38 only sets appearanceApplied; its effects show up in showInterstitial
                    // and initializeBottomNavigationBar.
                    appearanceApplied = true;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Not sticky, and it reacts only to REFRESH_PREMIUM. It refreshes the session with the current
     * course's premium state, then shows the banner again when the learn tab or no tab (-1) is
     * current and no ad is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        if (event != null && event.getType() == RefreshEvent.REFRESH_PREMIUM.intValue()) {
            SessionUtils.getInstance(this, PaymentStore.getInstance(this).isPremium(AppUtils.getCourseId(this))).refresh();
            if (adManager != null && !adManager.isShowing()) {
                if (selectedMenuId == R.id.dash_menu_learn || selectedMenuId == -1) {
                    adManager.showBanner(this);
                }
            }
        }
    }

    /**
     * Registers a WeakReference, so the registry's entry does not itself keep a destroyed activity
     * reachable.
     */
    public MainActivity() {
        ActivityRegistry.register(new WeakReference<>(this));
        AppLogger.getInstance().setKey("LocaleUtils", "LocaleUtils");
    }

    /**
     * Runs on every resume. If the support SDK reports updated requests, pendingTicketId takes the
     * number of updated keys (three updated requests give 3). pendingRequestId takes the first key
     * only when it is still null, so a value from an earlier call is kept. A notification and
     * badge refresh follow. No updates, or an exception while reading them, resets both to -1 and
     * null; an error callback leaves them unchanged.
     */
    public void checkSupportUpdates() {
        try {
            if (Support.INSTANCE.provider() != null) {
                ProviderStore providerStore = Support.INSTANCE.provider();
                providerStore.requestProvider().getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
                    @Override
                    public void onSuccess(RequestUpdates requestUpdates) {
                        if (requestUpdates != null && requestUpdates.hasUpdatedRequests()) {
                            try {
                                Set<String> stringSet = requestUpdates.getRequestUpdates().keySet();

                                if (stringSet.size() > 0) {
                                    pendingTicketId = stringSet.size();
                                    for (String str : stringSet) {
                                        if (pendingRequestId == null) {
                                            pendingRequestId = str;
                                        }
                                    }

                                    String title = getResources().getString(R.string.n_t_zd);
                                    String msg = getResources().getString(R.string.notification_message);
                                    NotificationHelper nothHelper = new NotificationHelper();
                                    nothHelper.showNotification(MainActivity.this, 2, 0, title, msg);
                                    updateNotificationBadge();
                                }
                            } catch (Exception e) {
                                pendingTicketId = -1;
                                pendingRequestId = null;
                            }
                        } else {
                            pendingTicketId = -1;
                            pendingRequestId = null;
                        }
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                    }
                });
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Static accessors let the anonymous classes in this file, and other code holding an activity
     * reference, reach members explicitly. Each one only reads, writes or forwards to the named
     * member.
     */
    public static boolean isPremiumOf(MainActivity activity) {
        return activity.isPremium;
    }

    public static void showRatingPromptOf(MainActivity activity) {
        activity.showRatingPrompt();
    }

    public static void triggerChallengeCheck(MainActivity activity) {
        activity.checkAndOpenChallenge();
    }

    public static AdManager getAdManager(MainActivity activity) {
        return activity.adManager;
    }

    public static void checkPaymentHistoryOf(MainActivity activity, Context context) {
        activity.checkPaymentHistory(context);
    }

    /**
     * Returns the value just assigned, as a Java assignment expression does.
     */
    public static int setPendingTicketId(MainActivity activity, int value) {
        return activity.pendingTicketId = value;
    }

    public static String getPendingRequestId(MainActivity activity) {
        return activity.pendingRequestId;
    }

    public static String setPendingRequestId(MainActivity activity, String value) {
        return activity.pendingRequestId = value;
    }

    public static BottomNavigationView getBottomNavigation(MainActivity activity) {
        return activity.bottomNavigation;
    }

    public static void checkPremiumOfferOf(MainActivity activity) {
        activity.checkPremiumOffer();
    }

    public static void hideOfferBannersOf(MainActivity activity) {
        activity.hideOfferBanners();
    }

    public static boolean isResumedOnce(MainActivity activity) {
        return activity.resumedOnce;
    }

    public static void showReviewFragmentOf(MainActivity activity, int action) {
        activity.showReviewFragment(action);
    }

    /**
     * Opens a MenuDetailFragment whose arguments carry the menu id, the action, openFrom 2 and a
     * session timestamp. The transaction is built now, but its c() and j() calls and the bar
     * hiding run in a 500 ms delayed runnable. That runnable does nothing if the activity is
     * finishing and swallows any exception. showMenu passes -1 as the action.
     */
    public void showMenuFragment(int menuId, int action) {
        // umbra_dash is used without a null check, so it must exist in the current layout.
        View umbra = findViewById(R.id.umbra_dash);
        umbra.setVisibility(View.INVISIBLE);
        final MenuDetailFragment detailsMenuContent = new MenuDetailFragment();
        Bundle menuDataToSend = new Bundle();
        menuDataToSend.putLong("session", AppUtils.currentTime());
        menuDataToSend.putInt("openFrom", 2);
        menuDataToSend.putInt("MenuID", menuId);
        menuDataToSend.putInt("action", action);
        detailsMenuContent.setArguments(menuDataToSend);


        FragmentManager ft = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = ft.n();
        fragmentTransaction.t(R.animator.more_slide_in_from_right, R.animator.more_slide_out_to_left);

        Handler handlerShowChapterInfo = new Handler();
        handlerShowChapterInfo.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!MainActivity.this.isFinishing()) {
                    try {
                        hideBottomNavigation();
                        fragmentTransaction.c(R.id.CoursesContentContainer, detailsMenuContent, "menu_without_menu").j();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, 500);
    }

    /**
     * Rereads premium state for the current course, then hands FlagEvent 26 to the bus so the
     * hands-free icons can update.
     */
    public void refreshPremiumStatus() {
        isPremium = PaymentStore.getInstance(this).isPremium(AppUtils.getCourseId(this));
        EventBus.getDefault().l(new FlagEvent(26));
    }


    /**
     * Returns at once while finishing or in the background, so the delayed challenge callbacks do
     * nothing after the user leaves. A last challenge time other than 0 opens the challenge
     * through AdManager; 0 hands the choice between tutorial and game to showChallengeOrGame.
     */
    public final void checkAndOpenChallenge() {
        if (isFinishing() || inBackground) return;

        ChallengeManager manager = new ChallengeManager();
        long challengeTime = manager.getLastChallengeTime(this);

        if (challengeTime != 0) {
            if (adManager == null) adManager = new AdManager();

            adManager.openChallenge(this);
        } else {
            showChallengeOrGame();
        }
    }

    public final void showInterstitialAfterDelay() {
        // After 250 ms, any visible fragment other than DashboardFragment or FavoritesFragment
        // blocks the ads, compared by simple class name. Without a block, with no ad showing and
        // no dialog, popup or overlay visible, it loads native and banner ads and shows the
        // banner. Exceptions from posting are logged.
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!MainActivity.this.isFinishing()) {
                        List<Fragment> fragmentList = getSupportFragmentManager().u0();
                        boolean allowed = true;
                        for (Fragment fragment : fragmentList) {
                            if (fragment.isVisible()) {
                                String fragmentName = fragment.getClass().getSimpleName();
                                if (!fragmentName.equals(DashboardFragment.class.getSimpleName()) && !fragmentName.equals(FavoritesFragment.class.getSimpleName())) {
                                    allowed = false;
                                    break;
                                }
                            }
                        }
                        if (MainActivity.getAdManager(MainActivity.this) != null && !MainActivity.getAdManager(MainActivity.this).isShowing()) {
                            if (allowed && !isDialogVisible() && !isPopupVisible() && !isOverlayVisible()) {
                                if (MainActivity.getAdManager(MainActivity.this) != null) {
                                    MainActivity.getAdManager(MainActivity.this).loadNative(MainActivity.this);
                                    MainActivity.getAdManager(MainActivity.this).loadBanner(MainActivity.this, MainActivity.this.isAdsEnabled());
                                    MainActivity.getAdManager(MainActivity.this).showBanner(MainActivity.this);
                                }
                            }
                        }
                    }
                }
            }, 250);
        } catch (Exception e) {
            AppLogger.getInstance().logException(e);
        }
    }

    public final void showRatingPrompt() {
        // Both counters must exceed the VersionChecker limit. With limit 5, counts 6 and 7 store
        // the limit flag and show the summary dialog and the promo dialog. Counts 6 and 3 show
        // only the promo, and only if the flag was stored by an earlier call.
        int firstCount = AppActions.getCount(this, 1);
        int secondCount = AppActions.getCount(this, 2);
        int limit = new VersionChecker().getLimit(this);

        if (firstCount > limit && secondCount > limit) {
            AppActions.setLimitReached(this, true);
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showDialog(this, getResources().getString(R.string.e_f_h_t),
                    getResources().getString(R.string.e_f_h_m, String.valueOf(firstCount), String.valueOf(secondCount)));
            PromoDialog promoDialog = new PromoDialog();
            promoDialog.show(this);
        } else {
            if (AppActions.isLimitReached(MainActivity.this)) {
                PromoDialog promoDialog = new PromoDialog();
                promoDialog.show(this);
            }
        }
    }

    public void showInterstitial(boolean withNotificationReset) {
        // Does nothing without an AdManager or while appearanceApplied is set. Rewarded, native,
        // banner and interstitial ads run only on the learn tab or with no tab (-1); other tabs
        // only prepare and load the interstitial.
        if (adManager != null) {
            if (appearanceApplied) {
                return;
            }

            adManager.prepare(this, withNotificationReset);
            adManager.loadInterstitial(this);
            boolean show = false;
            if (selectedMenuId == R.id.dash_menu_learn || selectedMenuId == -1) {
                adManager.loadRewarded(this);
                adManager.loadNative(this);
                adManager.showBanner(this);
                adManager.setAutoShow(this, true);
                show = adManager.showInterstitial(this);
            }

            // Prompt 1 is the fallback when no interstitial showed and the app is not ad-free. It
            // applies only while resumedOnce is true, which in practice means the call from the
            // first onResume.
            if (resumedOnce && !new AppConfig().isAdFree(this) && !show) {
                adManager.showPrompt(this, 1);
            }
        }
    }

    /**
     * Clears every cache class in turn. It runs at the start of onCreate, in onDestroy and on
     * TRIM_MEMORY_COMPLETE.
     */
    public void releaseCaches() {
        CacheCleaner.clear();
        DiskCache.clear();
        MemoryCache.clear();
        BitmapPool.clear();
        CacheStats.clear();
        CacheWarmer.clear();
        ResourceCache.clear();

    }

    /**
     * Removes the topmost course overlay and reports whether it did, so onBackPressed moves on to
     * tab handling only when neither overlay exists. The list is removed first and tells the
     * overview it closed. Removing the overview instead also restores the bar and the tab
     * selection.
     */
    public boolean closeTopFragment() {
        Fragment fragment = getSupportFragmentManager().j0("courses_all_list_fragment");
        CoursesMainFragment coursesMainFragment = (CoursesMainFragment) getSupportFragmentManager().j0("courses_main_fragment");
        if (fragment != null) {
            AppUtils.removeFragment(this, fragment);
            if (coursesMainFragment != null) {
                coursesMainFragment.onListClosed();
            }
            return true;
        } else if (coursesMainFragment != null) {
            AppUtils.removeFragment(this, coursesMainFragment);
            showBottomNavigation();
            restoreBottomNavSelection();
            return true;
        }

        return false;
    }

    /**
     * A null intent is ignored. Only notification id 111 reaches onOfferNotificationOpened, and a
     * missing extra gives 0, which is excluded.
     */
    public final void handleNotificationIntent(Intent intent) {
        if (intent != null) {
            int notificationId = intent.getIntExtra(NotificationPublisher.notificationIdKey, 0);

            if (notificationId != 0 && notificationId == 111) {
                new PremiumOfferStore(this).onOfferNotificationOpened();
            }
        }
    }

    public void hideBottomNavigation() {
        // The flag is cleared before the view lookup, so bottomNavVisible reads false even if the
        // bar is absent.
        bottomNavVisible = false;
        AppLogger.getInstance().setKey("dnvskvj", "hideBottomNavigation");
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            // When f() returns null, a BottomNavigationBehavior is handed to o() so slideDown has
            // an instance to run on. The params are then set back on the view so the change
            // reaches the layout.
            if (params.f() == null) {
                params.o(new BottomNavigationBehavior());
            }
            if (params.f() instanceof BottomNavigationBehavior) {
                ((BottomNavigationBehavior) params.f()).slideDown(bottomNavigation);
            }
            // detach behavior so CoordinatorLayout stops managing visibility
            params.o(null);
            bottomNavigation.setLayoutParams(params);
        }
    }

    /**
     * Hides both the toolbar offer and the warning banner; non-learn tab selections call it.
     */
    public final void hideOfferBanners() {
        RelativeLayout premiumToolbarOffer = findViewById(R.id.premiumToolbarOffer);
        if (premiumToolbarOffer != null) {
            premiumToolbarOffer.setVisibility(View.GONE);
        }
        RelativeLayout warningContainer = findViewById(R.id.warningContainer);
        if (warningContainer != null) {
            warningContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The menu is cleared before e() receives the menu resource, so a second call does not stack
     * duplicate items.
     */
    public final void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation);

        bottomNavigation.setBackgroundColor(getResources().getColor(R.color.dashboard_bottom_menu_background));

        Menu menu = bottomNavigation.getMenu();
        menu.clear();
        bottomNavigation.e(R.menu.dashboard_bottom_navigation_menu_items);

// Build a ColorStateList for icon tints
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{-android.R.attr.state_empty}    // any other state
        };

// Colors correspond to the states above: [selected, unselected]
        int selectedIconColor = getResources().getColor(R.color.dash_selected_tab_text_color);
        // ColorStateList uses the first row that matches, so the selected row must come before the
        // catch-all row. Icons and labels share this one list.
        int unselectedIconColor = getResources().getColor(R.color.dash_unselected_tab_text_color);
        int[] iconColors = new int[]{selectedIconColor, unselectedIconColor};

        ColorStateList iconColorList = new ColorStateList(states, iconColors);

// Apply tints to both icon and text so they change based on selection
        bottomNavigation.setItemIconTintList(iconColorList);
        bottomNavigation.setItemTextColor(iconColorList);

        applyNavigationFont(bottomNavigation);

        // The activity becomes the listener only after the bar is fully styled, so selections made
        // during setup go through the same handler.
        bottomNavigation.setOnItemSelectedListener(this);
    }

    public final void initializeBottomNavigationBar(boolean needSelectPrevious) {
        // Every item whose view and large label view are found gets its title again from string
        // resources, so a language change takes effect. The label's size and color are fixed at
        // the same time.
        AppLogger.getInstance().setKey("viherveuihrwei", "initializeBottomNavigationBar " + needSelectPrevious);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        Menu menu = bottomNavigation.getMenu();
        if (menu.size() > 0) {
            for (int i = 0; i < menu.size(); i++) {
                View view = bottomNavigation.findViewById(menu.getItem(i).getItemId());
                if (view != null) {
                    TextView textView = view.findViewById(R.id.navigation_bar_item_large_label_view);
                    if (textView != null) {

                        switch (bottomNavigation.getMenu().getItem(i).getItemId()) {
                            case R.id.dash_menu_learn:
                                bottomNavigation.getMenu().getItem(i).setTitle(getResources().getString(R.string.dash_menu_learn));
                                break;
                            case R.id.dash_menu_more:
                                bottomNavigation.getMenu().getItem(i).setTitle(getResources().getString(R.string.dash_menu_more));
                                break;
                            case R.id.dash_menu_review:
                                bottomNavigation.getMenu().getItem(i).setTitle(getResources().getString(R.string.dash_menu_review));
                                break;
                        }
                        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns
                        // pixels; a scaled unit would convert the size twice.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_text_size));

                        // Each label is set to the selected color whatever its selection state.
                        textView.setTextColor(getResources().getColor(R.color.dash_selected_tab_text_color));
                    }
                }
            }
        }

        // A fresh start selects review or learn according to shouldOpenReview. A restore reselects
        // the saved id, except that More with appearanceApplied hides the bar and, after 300 ms,
        // restores it through the behavior and makes it visible again without reselecting.
        if (!needSelectPrevious) {
            bottomNavigation.setSelectedItemId(shouldOpenReview() ? R.id.dash_menu_review : R.id.dash_menu_learn);
        } else {
            int selectedId = selectedMenuId;
            if (selectedId == R.id.dash_menu_more && appearanceApplied) {
                bottomNavigation.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getBottomNavigation(MainActivity.this).getLayoutParams();
                        if (params.f() == null) {
                            params.o(new BottomNavigationBehavior());
                        }
                        if (params.f() instanceof BottomNavigationBehavior) {
                            ((BottomNavigationBehavior) params.f()).restore(getBottomNavigation(MainActivity.this));
                        }
                        // detach behavior so CoordinatorLayout stops managing visibility
                        params.o(null);
                        getBottomNavigation(MainActivity.this).setLayoutParams(params);
                        getBottomNavigation(MainActivity.this).setVisibility(View.VISIBLE);
                    }
                }, 300);
            } else {
            bottomNavigation.setSelectedItemId(selectedId);

            }

        }
        // The bar follows the app's RTL setting rather than the system locale.
        int layoutDirection = AppUtils.isRtl(this) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        bottomNavigation.setLayoutDirection(layoutDirection);

    }

    public void setupCourseButton() {

        // Get UI components
        RelativeLayout courseButton = findViewById(R.id.dashboard_course_button);
        // The flag drawable is looked up by the name "flag_" plus the course id, so course 7 gives
        // flag_7.
        courseImage = findViewById(R.id.dashboard_course_image);

        int courseId = AppUtils.getCourseId(this);
        String courseFlagRes = "flag_" + courseId;

        // Load and set flag image
        courseImage.setImageResource(AppUtils.getDrawableId(this, courseFlagRes));

        // Click listener for course button
        courseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disable the button temporarily
                courseButton.setClickable(false);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.n();

                transaction.t(R.anim.slide_left, R.anim.slide_right);
                CoursesMainFragment coursesMainFragment = new CoursesMainFragment();
                transaction.c(R.id.CoursesContentContainer, coursesMainFragment, "courses_main_fragment");
                transaction.i();

                hideBottomNavigation();

                // Re-enable click after delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        courseButton.setClickable(true);
                    }
                }, 500);
            }
        });
    }

    /**
     * Does nothing unless all three badge views exist, and that includes skipping the click
     * handlers. A count above 0 shows the number; 0 or less hides the badge with INVISIBLE, which
     * keeps its layout space. The handlers are attached again on every call, which also undoes
     * disableNotificationButton.
     */
    public void updateNotificationBadge() {

        RelativeLayout notificationBtn = findViewById(R.id.notifications_btn);
        RelativeLayout containerNotifCount = findViewById(R.id.container_notif_count);
        TextViewCustom notifCountTxt = findViewById(R.id.notif_count_txt);

        if (notificationBtn != null && containerNotifCount != null && notifCountTxt != null) {
            int notificationsSize = getNotificationCount();

            // Show or hide notification badge
            if (notificationsSize > 0) {
                containerNotifCount.setVisibility(View.VISIBLE);
                notifCountTxt.setText(String.valueOf(notificationsSize));
            } else {
                containerNotifCount.setVisibility(View.INVISIBLE);
            }

            // Handle click on notification button
            new ClickHandler(notificationBtn, true).setOnClickCallback(new ClickHandler.ClickCallback() {
                @Override
                public boolean onClick(View view) {

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.n();

                    transaction.t(R.anim.slide_left,
                            R.anim.slide_right);

                    // A tap hides the badge and the bar before NotificationListFragment goes into
                    // popup_menu_container under its tag.
                    containerNotifCount.setVisibility(View.INVISIBLE);
                    hideBottomNavigation();


                    // Show notification list
                    NotificationListFragment notificationListFragment = new NotificationListFragment();
                    transaction.s(R.id.popup_menu_container, notificationListFragment, "dashboard_notification_fragment");
                    transaction.i();

                    return false;
                }
            });

            // The search icon handler is attached only inside the same three-view check.
            ImageView searchIcon = findViewById(R.id.search_icon);
            new ClickHandler(searchIcon, true).setOnClickCallback(new ClickHandler.ClickCallback() {
                @Override
                public boolean onClick(View view) {
                    showSearchFragment();
                    return false;
                }
            });
        }
    }


// ========== NAVIGATION MANAGEMENT ==========

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {

        // Returns true at once so the bar marks the item selected, and disables the bar; the tab
        // work runs 150 ms later in a runnable that enables it again. firstSelection is captured
        // now because onResume may clear resumedOnce before the runnable runs.
        final BottomNavigationView bnv = getBottomNavigation(this);
        final boolean firstSelection = isResumedOnce(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing selectedMenuId makes the first selection after creation rebuild its
                // tab, even if saved state restored the same id.
                if (firstSelection) {
                    selectedMenuId = -1;
                }
                // Only the learn tab checks the premium offer; every other tab resets DASH_ACTION
                // to -1 and hides the offer banners.
                if (item.getItemId() == R.id.dash_menu_learn) {
                    checkPremiumOfferOf(MainActivity.this);
                } else {
                    AppActions.putInt(MainActivity.this, PrefKeys.DASH_ACTION, -1);
                    hideOfferBannersOf(MainActivity.this);
                }
                switch (item.getItemId()) {
                    case R.id.dash_menu_learn:
                        // Each tab reloads only when it is not already the selected one, or while
                        // resumedOnce is still true. A selection made while resumedOnce was true
                        // clears selectedMenuId first, so the first selection after creation always
                        // rebuilds, even when saved state restored the same tab id.
                        if (selectedMenuId != R.id.dash_menu_learn || isResumedOnce(MainActivity.this)) {
                            showBottomNavigation();
                            showDashboard();
                            logScreen("Learn - Dashboard");
                        }
                        break;
                    case R.id.dash_menu_more:
                        if (selectedMenuId != R.id.dash_menu_more || isResumedOnce(MainActivity.this) && getBottomNavigation(MainActivity.this) != null) {
                            showMoreMenu();

                            logScreen("More - Dashboard");
                        }
                        AppLogger.getInstance().setKey("dededew", "R.id.dash_menu_more");
                        break;
                    // The action extra defaults to -1 and is removed after being read, so a later
                    // plain tap on review does not replay it.
                    case R.id.dash_menu_review:
                        if (selectedMenuId != R.id.dash_menu_review || isResumedOnce(MainActivity.this)) {
                            showBottomNavigation();
                            int action = -1;
                            if (item.getIntent() != null) {
                                if (item.getIntent().getExtras() != null) {
                                    action = item.getIntent().getExtras().getInt("action", -1);
                                }
                            }

                            if (item.getIntent() != null) {
                                item.getIntent().removeExtra("action");
                            }
                            showReviewFragmentOf(MainActivity.this, action);
                            logScreen("Review - Dashboard");
                        }
                        break;
                }
                if (getBottomNavigation(MainActivity.this) != null) {
                    getBottomNavigation(MainActivity.this).setClickable(true);
                }
            }
        }, 150);

        // Disabled until the delayed runnable finishes, so taps in the 150 ms gap are not taken.
        if (bnv != null) {
            bnv.setClickable(false);
        }

        return true;
    }
// ========== TOOLBAR AND UI MANAGEMENT ==========

    public final void refreshToolbar() {

        // Sets the toolbar direction again, rebuilds the course button and refreshes the badge.
        // onCreate and flags 8 and 9 call it.
        View toolbarContainerMain = findViewById(R.id.toolbarContainerMain);
        if (toolbarContainerMain != null) {
            int layoutDirection = AppUtils.isRtl(this) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
            toolbarContainerMain.setLayoutDirection(layoutDirection);
            toolbarContainerMain.invalidate();
        }
        setupCourseButton();

        // Update notification badge
        updateNotificationBadge();
    }

    // ========== PHOTO AND MEDIA HANDLING ==========

    public final void showPhotoFragment(Uri imageUri) {
        // Reached from onActivityResult with request 911. Both transition animations are 0, so the
        // photo appears without sliding.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.n();

        PhotoFragment photoFragment = new PhotoFragment();
        photoFragment.setSource(2);
        photoFragment.setImageUri(imageUri);

        transaction.t(0, 0);
        transaction.c(R.id.CoursesContentContainer, photoFragment, "performance_show_photo_fragment_tag");
        transaction.i();
    }

    /**
     * Returns when there is no signed-in user or D0() is true. It queries the phf documents under
     * app/c_v1/u/<user table id> with B() conditions type 3, automatic true and s false. The first
     * document with data produces notification 11 and a badge refresh, and then gets s set to true
     * with SetOptions.merge(), which keeps its other fields; the break limits each run to one
     * document.
     */
    public final void checkPaymentHistory(final Context context) {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();

        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser == null || currentUser.D0()) {
            return;
        }

        final String userTableId = AppUtils.getUserTableId(context, currentUser);

        db.a("app")
                .E("c_v1")
                .f("u")
                .E(userTableId)
                .f("phf")
                .B("type", 3)
                .B("automatic", Boolean.TRUE)
                .B("s", Boolean.FALSE)
                .j()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Documents that are null or whose h() map is null are skipped, so the
                        // break applies to the first usable document.
                        for (DocumentSnapshot document : queryDocumentSnapshots.d()) {
                            if (document == null) {
                                continue;
                            }

                            if (document.h() == null) {
                                continue;
                            }

                            Map<String, Object> purchaseData = document.h();

                            if (purchaseData == null) {
                                continue;
                            }

                            int amount = Integer.parseInt(String.valueOf(purchaseData.get("amount")));
                            // date is treated as milliseconds since the epoch. SimpleDateFormat
                            // with only a pattern uses the device's default locale and time zone.
                            long timestamp = Long.parseLong(String.valueOf(purchaseData.get("date")));
                            Date purchaseDate = new Date(timestamp);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                            String formattedDate = dateFormat.format(purchaseDate);
                            String courseName = AppUtils.getCourseName(context, AppUtils.getCourseId(context));

                            NotificationHelper notificationHelper = new NotificationHelper();

                            notificationHelper.showNotification(context,
                                    11,
                                    0,
                                    context.getString(R.string.m_a_r_t),
                                    context.getString(R.string.m_a_r_m, String.valueOf(amount), formattedDate, courseName)
                            );

                            new NotificationHelper().refreshBadge(getApplicationContext());

                            boolean updateSeenStatus = true;

                            Map<String, Object> updateData = new HashMap<>();
                            updateData.put("s", updateSeenStatus);

                            db.a("app")
                                    .E("c_v1")
                                    .f("u")
                                    .E(userTableId)
                                    .f("phf")
                                    .E(document.j())
                                    .t(updateData, SetOptions.merge());

                            break;
                        }
                    }
                });
    }

    /**
     * Frees the learn fragment only when it is off screen, meaning another tab is current or the
     * bar is hidden. Setting selectedMenuId to -1 makes the next showDashboard rebuild it.
     * Exceptions are swallowed.
     */
    public final void removeDashboardFragment() {
        try {
            if (selectedMenuId != R.id.dash_menu_learn || !bottomNavVisible) {
                if (dashboardFragment != null) {
                    getSupportFragmentManager()
                            .n()
                            .q(dashboardFragment)
                            .k();
                    dashboardFragment = null;
                    selectedMenuId = -1;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the review and more tab fragments, found by the tags showReviewFragment and
     * showMoreMenu give them, when they are attached.
     */
    public void removeBottomFragments() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.j0("dash_bottom_fragment_2131362284");
        if (fragment != null) {
            if (fragment.isAdded()) {
                fm.n().q(fragment).j();
            }
        }
        Fragment fragment1 = fm.j0("dash_bottom_fragment_2131362283");
        if (fragment1 != null) {
            if (fragment1.isAdded()) {
                fm.n().q(fragment1).j();
            }
        }
    }
    /**
     * Removes the notification button's click listener and resets its icon;
     * updateNotificationBadge attaches a handler again later. action_bar_right_image is used
     * without a null check.
     */
    public void disableNotificationButton() {
        RelativeLayout notificationBtn = findViewById(R.id.notifications_btn);
        if (notificationBtn != null) {
            notificationBtn.setOnClickListener(null);

            ImageView notificationIcon = findViewById(R.id.action_bar_right_image);
            notificationIcon.setImageResource(R.drawable.notification);
        }
    }

    /**
     * Placement opens only when the course differs from the app language, AppActions says
     * placement is needed and it is enabled. Images are preloaded before the fragment is added.
     */
    public void showPlacementFragment() {
        int courseId = AppUtils.getCourseId(this);
        if (courseId != AppUtils.getAppLanguageId(this)) {
            if (AppActions.needsPlacement(this, courseId)) {
                if (AppUtils.isPlacementEnabled(this)) {
                    ImageLoader.getInstance(this).preload(this);
                    getSupportFragmentManager().n().c(R.id.CoursesContentContainer, new PlacementFragment(), "placement_main_fragment_tag").i();
                }
            }
        }
    }

    /**
     * ConsentDialog is created and shown on every onCreate; whether anything appears is up to the
     * dialog.
     */
    public final void showConsentIfNeeded() {
        ConsentDialog dialog = new ConsentDialog();
        dialog.show(this);
    }

    /**
     * Runs from the 3000 ms startup runnable when notifications are enabled, loading notifications
     * before the badge is refreshed.
     */
    public void onNotificationsReady() {
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.loadNotifications(this);
        updateNotificationBadge();
    }

    public void restoreBottomNavSelection() {

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {

            // -1 means no tab and is mapped to learn. The course flag is set again in case the
            // course changed in an overlay.
            int selectedItemId = selectedMenuId == -1 ? R.id.dash_menu_learn : selectedMenuId;
            bottomNavigation.setSelectedItemId(selectedItemId);
        }
        if (courseImage != null) {
            int courseId = AppUtils.getCourseId(this);
            String courseFlagRes = "flag_" + courseId;
            courseImage.setImageResource(AppUtils.getDrawableId(this, courseFlagRes));
        }
    }

    public void showBottomNavigation() {
        // The flag is set before the view lookup, as in hideBottomNavigation.
        bottomNavVisible = true;
        AppLogger.getInstance().setKey("dnvskvj", "showBottomNavigation");

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            bottomNavigation.setBackgroundColor(getResources().getColor(R.color.dashboard_bottom_menu_background));
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            // The behavior is attached first even on the More tab, so slideUp always runs before
            // the More case passes null to o().
            if (params.f() == null) {
                params.o(new BottomNavigationBehavior());
            }
            if (params.f() instanceof BottomNavigationBehavior) {
                ((BottomNavigationBehavior) params.f()).slideUp(bottomNavigation);
            }

            if (selectedMenuId == R.id.dash_menu_more) {
                // the More tab keeps the bar fixed, without a behavior
                params.o(null);
            }
            // now apply updated params
            bottomNavigation.setLayoutParams(params);
        }
    }

    public void startGameActivity() {
        // Skipped while finishing or in the background. Request code 777 has no case of its own,
        // so the result arrives in the default branch of onActivityResult.
        if (!isFinishing() && !inBackground) {
            Intent intent = new Intent(this, wpActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("gameTypeFlag", 13);
            intent.putExtras(bundle);

            overridePendingTransition(R.anim.fadeout, R.anim.fadein);
            startActivityForResult(intent, 777);
        }
    }

    /**
     * Handles results from game, photo, store and promo screens. Whatever the branch, requested
     * orientation is set back to SCREEN_ORIENTATION_USER at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 911:
                if (data != null) {
                    showPhotoFragment(data.getData());
                }
                break;
            case 888:
                // Request 888 calls startOffer with "offer" and 30, then hands flag 3 to the bus
                // after 100 ms, which opens menu 1.
                PremiumOfferStore offerStore = new PremiumOfferStore(this);
                offerStore.startOffer("offer", 30);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().l(new FlagEvent(3));
                    }
                }, 100);
                break;

            case 987:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                PromoDialog promoDialog = new PromoDialog();
                promoDialog.track(this, "np", AppActions.getPromoSource(this));
                // A result code at or above the pass level shows the premium offer, unless the
                // offer status is 0 or 1. A lower code only tracks the promo.
                if (resultCode >= new VersionChecker().getPassLevel(this)) {
                    OfferInfo offerInfo = PaymentStore.getInstance(this).getOfferInfo(AppUtils.getCourseId(this));
                    if (offerInfo.getStatus() != 0 && offerInfo.getStatus() != 1) {
                        showPremiumOffer();
                    }
                }
                break;

            case 55555:
                // Result 1 reruns checkUserState, but only the first time, guarded by resultCount.
                if (resultCode == 1) {
                    if (resultCount == 0) {
                        resultCount++;
                        checkUserState();
                    }
                }
                break;

            default:
                // Result 88 shows the no-content dialog and result 888 behaves like request 888
                // minus the offer. Any other result goes to AdManager first, and only if it is not
                // handled does the return logic run with delayed ads.
                if (resultCode == 88) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialog(this,
                            getString(R.string.no_child_content_dialog_title),
                            getString(R.string.no_child_content_dialog_message),
                            getString(R.string.no_child_content_dialog_button));
                } else if (resultCode == 888) {
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().l(new FlagEvent(3));
                        }
                    }, 100);
                } else if (!adManager.handleResult(this)) {
                    onReturnFromActivity();
                    showInterstitialAfterDelay();
                }
                break;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Back first closes a course overlay. On the review tab it returns to the dashboard only when
     * the content container is empty; otherwise the press is consumed with no action. The learn
     * tab defers to the superclass, and any other state, including -1, shows the dashboard.
     */
    @Override
    public void onBackPressed() {
        if (!closeTopFragment()) {
            if (selectedMenuId == R.id.dash_menu_review) {
                FrameLayout fl = findViewById(R.id.CoursesContentContainer);
                if (fl == null || fl.getChildCount() == 0) {
                    showDashboard();
                }
            } else {
                if (selectedMenuId == R.id.dash_menu_learn) {
                    super.onBackPressed();
                } else {
                    showDashboard();
                }
            }
        }

    }

    /**
     * The locale is applied before super, so resources read afterwards use the app language. Flag
     * 8 also calls this directly with the configuration returned by applyLocale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppUtils.applyLocale(this, AppUtils.getAppLanguageId(this));
        super.onConfigurationChanged(newConfig);
        if (this.orientation != newConfig.orientation || (newConfig.getLayoutDirection() != layoutDirection)) {
            this.orientation = newConfig.orientation;
            layoutDirection = newConfig.getLayoutDirection();

            LinearLayout toolbarContainerMain = findViewById(R.id.toolbarContainerMain);
            if (toolbarContainerMain != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbarContainerMain.getLayoutParams();
                // The toolbar height is read from resources again because the dimension can differ
                // by orientation; the direction is only forced when the app is RTL.
                params.height = getResources().getDimensionPixelOffset(R.dimen.action_bar_dash_size);
                toolbarContainerMain.setLayoutParams(params);
                int layoutDirection = AppUtils.isRtl(this) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
                if (AppUtils.isRtl(this)) {
                    toolbarContainerMain.setLayoutDirection(layoutDirection);
                }
            }
            if (adManager != null) {
                adManager.onOrientationChanged();
            }
        }
    }

    /**
     * Startup order matters: the layout and bar come first, so selection, toolbar and ads find
     * their views. Intent actions wait 1500 ms and network and prompt work waits 3000 ms, after
     * the first tab has been built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Trace trace1 = PerfTracer.startTrace("MainActivity");
        // Caches are released before super.onCreate, so a recreated activity starts without stale
        // entries.
        releaseCaches();
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        setContentView(R.layout.activity_main_layout);
        // Stored so the first onConfigurationChanged compares against the real starting values.
        orientation = getResources().getConfiguration().orientation;
        layoutDirection = getResources().getConfiguration().getLayoutDirection();

        setScreenType(2);
        setupBottomNavigation();
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing, so a bundle saved without it restores
            // selectedMenuId as 0.
            int selectedId = savedInstanceState.getInt(argumentKey);
            selectedMenuId = selectedId;
            appearanceApplied = savedInstanceState.getBoolean("applyAppearance", false);
            initializeBottomNavigationBar(true);
        } else {
            initializeBottomNavigationBar(false);
        }
        AppActions.setDashboardOpened(this, true);
        AppActions.incrementLaunchCount(this);



        final PaymentStore paymentStore = PaymentStore.getInstance(this);
        isPremium = paymentStore.isPremium(AppUtils.getCourseId(this));
        SessionUtils sessionUtils = SessionUtils.getInstance(this, isPremium);
        sessionUtils.attach(this);

        refreshToolbar();

        setupToolbar();

        // AdManager must exist before checkUserState and checkPremiumOffer, since later flags
        // raised by them may use it.
        adManager = new AdManager();
        adManager.init(this, isAdsEnabled());
        checkUserState();
        handleNotificationIntent(this.getIntent());

        showConsentIfNeeded();
        sessionStart = AppUtils.currentTime();

        checkPremiumOffer();

        AppActions.removeKey(this, "vocabulary_end_game_premium");
        Handler selectFragHandler = new Handler();
        selectFragHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each known action becomes a FlagEvent: open_review gives 13, open_share 19,
                // open_store 3 and chose_levels 5. For open_review, getInt returns 0 when extras
                // exist without "action", and -1 is used only when extras are absent. Unknown
                // actions do nothing.
                if (MainActivity.this.getIntent() != null && MainActivity.this.getIntent().getAction() != null) {
                    AppLogger.getInstance().setKey("evrevre", MainActivity.this.getIntent().getAction());
                    String stringAction = MainActivity.this.getIntent().getAction();
                    switch (stringAction) {
                        case "open_review":
                            int action = -1;
                            if (MainActivity.this.getIntent().getExtras() != null) {
                                action = MainActivity.this.getIntent().getExtras().getInt("action");
                            }
                            EventBus.getDefault().l(new FlagEvent(13, action));
                            break;
                        case "open_share":
                            EventBus.getDefault().l(new FlagEvent(19));
                            break;
                        case "open_store":
                            EventBus.getDefault().l(new FlagEvent(3));
                            break;
                        case "chose_levels":
                            EventBus.getDefault().l(new FlagEvent(5));
                            break;
                    }
                }
            }
        }, 1500);


        Handler paymentHistoryHandler = new Handler();
        paymentHistoryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the activity is finishing. Otherwise purchases are synced, the
                // session is reloaded, and the promo, rating and payment history checks run.
                // Notifications are then either loaded with the badge or scheduled.
                if (!isFinishing()) {
                    paymentStore.syncPurchases();
                    SessionUtils.getInstance(MainActivity.this, MainActivity.isPremiumOf(MainActivity.this)).load(2);
                    PromoDialog pD = new PromoDialog();
                    pD.checkPending(MainActivity.this);
                    MainActivity.showRatingPromptOf(MainActivity.this);
                    MainActivity.checkPaymentHistoryOf(MainActivity.this, MainActivity.this);

                    if (AppUtils.areNotificationsEnabled(MainActivity.this)) {
                        MainActivity.this.onNotificationsReady();
                    } else {
                        NotificationHelper notificationHelper = new NotificationHelper();
                        notificationHelper.scheduleNotifications(MainActivity.this);
                    }
                }
            }
        }, 3000);

        UserTracker userTracker = UserTracker.getInstance();
        userTracker.setPremium(isPremium);

        if (isAdsEnabled()) {
            loadAds();
        }

        AppUtils.onDashboardCreated(this);

        SyncUtils.getInstance(this).setMode(1);
        SyncUtils.getInstance(this).start(this);

        trace1.stop();
    }

    /**
     * Resets the store-warning shown flag, so the next activity instance can show the banner
     * again. Analytics are flushed and caches released after super.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().s(this);
        AppActions.setStoreWarningShown(this, false);
        new AnalyticsTracker().flush(this);

        releaseCaches();
    }

    /**
     * Offer notifications that arrive while the activity already exists go through the same check
     * as the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    /**
     * inBackground makes delayed challenge and game calls return early. The notification service
     * runs only while paused, because onResume stops it again; a failure to start it is logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        inBackground = true;
        try {
            startService(new Intent(this, InAppNotificationService.class));
        } catch (Exception e) {
            AppLogger.getInstance().logException(e);
        }
    }

    /**
     * Request 10 shows the reminder dialog only when the first permission was granted; a denial or
     * an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ReminderDialog().show(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * inBackground is cleared first, so anything started during resume may open screens. A pending
     * sync for a signed-in, online user shows the sync dialog once, since it is marked done before
     * showing, and takes the place of the interstitial. resumedOnce and appearanceApplied are
     * cleared only after showInterstitial has seen them.
     */
    @Override
    public void onResume() {
        inBackground = false;
        Application app = (Application) getApplication();
        if (app != null) {
            app.setMainActivityClass(this.getClass());
        }
        updateNotificationBadge();
        stopService(new Intent(this, InAppNotificationService.class));
        isPremium = PaymentStore.getInstance(this).isPremium(AppUtils.getCourseId(this));

        checkSupportUpdates();

        if (AppUtils.isSignedIn(this) && AppActions.isSyncEnabled(this) && !AppActions.isSyncDone(this)) {
            int loggedIn = AppUtils.getConnectionType(this);
            if (loggedIn != 0) {
                AppActions.setSyncDone(this);
                new ActionDialog(this).show();
            }
        } else {
            if (!paused) {
                showInterstitial(false);
            }
        }
        checkConnectivity();
        updateToolbar();

        checkPendingTasks();
        checkAppUpdates();

        AppUtils.setRestartRequired(this, false);

        resumedOnce = false;
        // Clearing appearanceApplied here means it affects only the restore and resume that
        // immediately follow flag 38 or state restore.
        appearanceApplied = false;

        super.onResume();

    }

    /**
     * Saves the current tab and appearanceApplied before super, so onCreate can reselect the tab
     * and restore the More-tab handling.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(argumentKey, selectedMenuId);
        savedInstanceState.putBoolean("applyAppearance", appearanceApplied);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().j(this)) {
            EventBus.getDefault().q(this);
        }
        AppUtils.onActivityStarted(this);
    }

    /**
     * Records the stop time and sends session, progress and usage data each time the activity
     * stops, with a new AnalyticsTracker for each call.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppActions.saveStopTime(this);
        (new AnalyticsTracker()).sendSessionData(this);
        (new AnalyticsTracker()).sendProgressData(this);
        (new AnalyticsTracker()).sendUsageData(this);
    }

    /**
     * RUNNING_MODERATE clears image memory. LOW and CRITICAL drop the learn fragment if it is off
     * screen. UI_HIDDEN only requests garbage collection. BACKGROUND and MODERATE trim the session
     * and the resource cache, and COMPLETE releases every cache. Other levels do nothing.
     */
    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                com.bumptech.glide.c_2.c(this).b();
                ImageLoader.clearMemory();
                System.gc();
                break;
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_CRITICAL:
                removeDashboardFragment();
                System.gc();
                break;
            case TRIM_MEMORY_UI_HIDDEN:   // App in background
                System.gc();
                break;
            case TRIM_MEMORY_BACKGROUND:
            case TRIM_MEMORY_MODERATE:
                SessionUtils.getInstance(this, isPremium).trimMemory();
                ResourceCache.clear();
                System.gc();
                break;
            case TRIM_MEMORY_COMPLETE:
                releaseCaches();
                System.gc();
                break;
        }
    }

    // ========== UTILITY METHODS ==========

    public final void showChallengeOrGame() {
        // Returns while finishing or in the background. Once tutorial 3 is done, AdManager opens
        // the challenge tutorial; otherwise the game activity starts with game type 13.
        if (isFinishing() || inBackground) return;

        if (AppActions.isTutorialDone(this, 3)) {

            if (adManager == null) adManager = new AdManager();

            adManager.openChallengeTutorial(this);
        } else {
            startGameActivity();
        }
    }

    public void showDashboard() {

        // A new BottomNavigationBehavior goes to o() on every call, before the rebuild check.
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            params.o(new BottomNavigationBehavior());
        }
// ensure behavior attached and managing visibility
        if (selectedMenuId != R.id.dash_menu_learn || isResumedOnce(this)) {
            selectedMenuId = R.id.dash_menu_learn;

            FragmentManager fm = getSupportFragmentManager();
            removeBottomFragments();
            Fragment fragment = fm.j0("dash_bottom_fragment_2131362282");
            if (dashboardFragment != null
                    && fm.j0("dash_bottom_fragment_2131362282") != null
                    && fragment != null && fragment.isAdded()) {
                FragmentTransaction transaction = fm.n();
                transaction.x(fragment).j();
                dashboardFragment.onResume();
            } else {
                if (dashboardFragment == null) {
                    dashboardFragment = new DashboardFragment();
                }
                fm.n().s(R.id.DashboardContentContainer, dashboardFragment, "dash_bottom_fragment_2131362282").j();
            }

            if (bottomNavigation != null) {
                bottomNavigation.getMenu().findItem(selectedMenuId).setChecked(true);
            }
        }
        updateToolbar();

        // A pending learn event is sent once and the flag is cleared first, so a repeated
        // showDashboard does not send it again.
        if (pendingLearnEvent) {
            pendingLearnEvent = false;
            EventBus.getDefault().l(new CourseEvent(AppUtils.getLearningPhase(this), 103));
        }

        if (adManager != null && !adManager.isShowing()) {
            adManager.onDashboardShown(this);
        }
    }

    public void showHandsFreeFragment(int action) {
        int courseId = AppUtils.getCourseId(this);
        int appLanguageId = AppUtils.getAppLanguageId(this);

        // A premium user whose course equals the app language gets a dialog instead. Otherwise the
        // fragment opens unless the course value "dm" is 1, and selectedMenuId becomes -1 so the
        // next tab selection rebuilds.
        if (isPremium && courseId == appLanguageId) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showDialog(this,
                    MainActivity.this.getString(R.string.h_f_d_t),
                    MainActivity.this.getString(R.string.h_f_d_m));
        } else {

            int isLearned = AppActions.getCourseValue(this, AppUtils.getCourseId(this), "dm");

            if (isLearned != 1) {
                HandsFreeFragment handsFreeFragment = new HandsFreeFragment(action);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.n();

                transaction.t(R.anim.slide_left,
                        R.anim.slide_right);

                transaction.c(R.id.CoursesContentContainer, handsFreeFragment, "hands_free_frag").i();

                selectedMenuId = -1;
                new NotificationHelper().clearHandsFreeNotification(this);
            }

        }
    }

    public void showCoursesList(Integer courseId, Integer modeId, boolean notificationChapter, boolean checkNoCalibration) {

        // Skipped while finishing. The flag is tagged "add_course" and the notification button
        // disabled for as long as the list is open; closeCoursesList and closeTopFragment remove
        // it by the "courses_all_list_fragment" tag.
        if (!isFinishing()) {
            courseImage.setTag("add_course");
            FragmentManager ft = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = ft.n();

            fragmentTransaction.t(R.anim.slide_left, R.anim.slide_right);
            CoursesListFragment listCoursesContent = CoursesListFragment.newInstance(courseId, modeId, notificationChapter, checkNoCalibration);
            fragmentTransaction.c(R.id.CoursesContentContainer, listCoursesContent, "courses_all_list_fragment").i();

            disableNotificationButton();
        }
    }

    public void clearFragments(boolean closeBottomNav) {

        // Removes the course list, the course overview and any menu overlay, then selects the
        // review tab with a RefreshEvent 66. The closeBottomNav argument is not read.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.j0("courses_all_list_fragment");
        if (fragment != null && fragment.isAdded()) {
            fm.n().q(fragment).i();
        }

        Fragment coursesMainFragment = fm.j0("courses_main_fragment");
        if (coursesMainFragment != null && coursesMainFragment.isAdded()) {
            fm.n().q(coursesMainFragment).i();
        }

        Fragment menuFragment = fm.j0("menu_without_menu");
        if (menuFragment != null) {
            if (menuFragment.isAdded()) {
                fm.n().q(menuFragment).i();
            }
        }
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            EventBus.getDefault().o(new RefreshEvent(66));
            bottomNavigation.setSelectedItemId(R.id.dash_menu_review);
        }
    }

    public void closeCoursesList() {
        // Removes the list, tells the overview it closed, then offers placement and keeps the bar
        // hidden, because the overview is still on screen.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.j0("courses_all_list_fragment");
        AppUtils.removeFragment(this, fragment);

        Fragment fragmentMain = fm.j0("courses_main_fragment");
        if (fragmentMain != null) {
            CoursesMainFragment coursesMainFragment = (CoursesMainFragment) fragmentMain;
            coursesMainFragment.onListClosed();
        }

        showPlacementFragment();
        hideBottomNavigation();
    }

    public void showMoreMenu() {

        // Refuses while the course overview is open, so the More tab cannot open under it.
        if (getSupportFragmentManager().j0("courses_main_fragment") != null) {
            return; // Do nothing
        }
        // Hides an attached dashboard with o() instead of removing it, so showDashboard can bring
        // it back. The menu opens with MenuID 0 and openFrom 1, unlike showMenuFragment's openFrom
        // 2.
        if (selectedMenuId != R.id.dash_menu_more || isResumedOnce(this)) {
            FragmentManager fm = getSupportFragmentManager();

            Fragment fragment = fm.j0("dash_bottom_fragment_2131362282");

            if (dashboardFragment != null && fm.j0("dash_bottom_fragment_2131362282") != null && fragment != null) {
                if (fragment.isAdded()) {
                    fm.n().o(fragment).j();
                }
            }
            removeBottomFragments();
            Fragment detailsMenuContent = new MenuDetailFragment();
            Bundle menuDataToSend = new Bundle();
            menuDataToSend.putLong("session", AppUtils.currentTime());
            menuDataToSend.putInt("MenuID", 0);
            menuDataToSend.putInt("openFrom", 1);
            detailsMenuContent.setArguments(menuDataToSend);
            fm.n().s(R.id.more_ContentContainer, detailsMenuContent, "dash_bottom_fragment_2131362283").j();

            selectedMenuId = R.id.dash_menu_more;

            updateToolbar();
        }
    }

    public final void checkPremiumOffer() {
        // The toolbar offer shows only when an offer exists with a percent other than 0; 40
        // renders as "40%" in the offer text. Tapping it opens menu 1.
        PremiumOfferStore offerStore = new PremiumOfferStore(this);
        if (offerStore.hasOffer()) {
            int percent = offerStore.getOfferPercent();
            if (percent != 0) {
                RelativeLayout premiumToolbarOffer = (RelativeLayout) findViewById(R.id.premiumToolbarOffer);
                if (premiumToolbarOffer != null) {
                    TextView text = premiumToolbarOffer.findViewById(R.id.offerText);
                    text.setText(getResources().getString(R.string.dialog_dashboard_toolbar_offer_text, percent + "%"));
                    premiumToolbarOffer.setVisibility(View.VISIBLE);

                    new ClickHandler(premiumToolbarOffer, true).setOnClickCallback(new ClickHandler.ClickCallback() {

                        @Override
                        public boolean onClick(View view) {
                            showMenu(1);
                            return false;
                        }
                    });
                }
            }
        }

        // Unless the user has closed it, the store warning is raised as flag 21, with the expiry
        // date and warning type that case 21 reads as date and action.
        if (!AppActions.isStoreWarningClosed(this)) {
            OfferInfo offerInfo = PaymentStore.getInstance(this).getOfferInfo(AppUtils.getCourseId(this));
            if (AppUtils.shouldShowStoreWarning(this, offerInfo)) {
                EventBus.getDefault().l(new FlagEvent(21, offerInfo.getExpiryDate(), offerInfo.getWarningType()));
            }
        }

    }

    public final void showReviewFragment(int action) {
        // A new behavior is set as in showDashboard. The review fragment is created only when
        // review is not current, which is why flags 13, 36 and 18 reset selectedMenuId or check
        // for an existing fragment first.
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            params.o(new BottomNavigationBehavior());
        }
        if (selectedMenuId != R.id.dash_menu_review) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.j0("dash_bottom_fragment_2131362282");
            if (dashboardFragment != null && fm.j0("dash_bottom_fragment_2131362282") != null && fragment != null) {
                if (fragment.isAdded()) {
                    fm.n().o(fragment).j();
                }
            }
            removeBottomFragments();
            Fragment framReview = new ReviewFragment();
            Bundle dataToSend = new Bundle();
            dataToSend.putInt("action", action);
            framReview.setArguments(dataToSend);
            fm.n().c(R.id.reviewContentContainer, framReview, "dash_bottom_fragment_2131362284").j();
            selectedMenuId = R.id.dash_menu_review;
        }

        updateToolbar();

    }

    public void showSearchFragment() {
        // Setting selectedMenuId to -1 makes the next tab selection rebuild. Flag 7 keeps the bar
        // hidden while the "fav_search_frag" tag exists.
        FragmentManager ft = getSupportFragmentManager();

        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setOpenFrom(2);
        ft.n().c(R.id.CoursesContentContainer, searchFragment, "fav_search_frag").i();

        selectedMenuId = -1;
    }

    /**
     * Opens menu id with action -1, meaning no action.
     */
    public void showMenu(int id) {
        showMenuFragment(id, -1);
    }
}
