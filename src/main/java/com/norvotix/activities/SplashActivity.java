package com.norvotix.activities;

import animation.ProgressBarAnimation;

import cache.CacheFiles;
import cache.CacheLoader;
import cache.CacheSetup;
import cache.CacheStats;
import cache.CacheStore;
import cache.DiskCache;
import cache.BitmapPool;
import cache.MemoryCache;

import ui.ActivityRegistry;
import ui.AppConfig;
import ui.FileCleaner;
import ui.UiLoadTask;
import ui.UiSetup;
import ui.VersionChecker;

import base.ReadyRunnable;

import payments.PaymentSettings;
import payments.PaymentStore;
import payments.ProgressStore;

import premium.AnalyticsService;
import premium.AnalyticsTracker;
import premium.PremiumOfferStore;

import promo.PromoDialog;
import promo.PromoTask;

import challenge.ChallengeManager;

import notify.NotificationHelper;

import offers.OfferInfo;

import events.UserState;

import refresh.CategoryGroup;
import refresh.LanguageInfo;
import refresh.RefreshEvent;

import startup.LauncherFragment;
import startup.WhatsNewFragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.norvotix.finnish.R;
import com.norvotix.utils.AppActions;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.NotificationPublisher;
import com.norvotix.utils.OfferDetails;
import com.norvotix.utils.SessionUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.metrics.Trace;

import p1.v1_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Startup screen. onResume runs DbPrepTask stages 333, 2 and 3 in turn; the last one calls
 * continueStartup, which may show an offer, starts StartupTask, and then goes on to the what's-new
 * fragment or MainActivity.
 */
public class SplashActivity extends BaseActivity {

    public TextView firstStartText;
    public DbPrepTask dataTask;
    public WeakReference<Context> contextRef;
    public ProgressBar progressBar;
    public StartupTask startupTask;
    /**
     * Set to false in onCreate and to true when DbPrepTask stage 3 finishes; once true,
     * startDataTask no longer restarts the database chain on resume.
     */
    public Boolean launchFlagFlag;
    public ImageView logoView,  beeView;
    public boolean firstStart;
    public boolean offerPending = false;
    public boolean deepLinkHandled = false;
    /**
     * Holds the deep link's custom-token value, or "ok" when the link has only
     * paddle-purchase-result; openMainActivity resets it to null.
     */
    public String paddleToken = null;
    /**
     * Index 0 is the product id and index 1 the offer id; passed as a pair to
     * PremiumOfferStore.showOffer, and the last writer before that wins.
     */
    public final String[] offerProducts = new String[2];

    public SplashActivity() {
        // Only a weak reference is registered, so the registry doesn't keep a finished splash
        // alive.
        ActivityRegistry.register(new WeakReference<Activity>(this));
        eg.g_2.a().g("LocaleUtils", "LocaleUtils");
    }

    private void showOfferIfNotFinishing() {
        if (!isFinishing()) {
            showOfferOrContinue();
        }
    }

    /**
     * Entered when DbPrepTask stage 3 ends, when the offer is dismissed, and on RefreshEvent 9, so
     * the reminder steps before the branch can run more than once per launch.
     */
    public void continueStartup() {
        if (contextRef.get() != null) {

            AppUtils.markSplashShown(contextRef.get());
            markTabletLayout();

            if (firstStart == true) {
                new NotificationHelper().setReminderTime(this, 14, 0);
            }

            new NotificationHelper().checkReminders(this);

            // With a launch count of 0 no offer is shown here; offerPending stays true and startup
            // carries on as normal.
            if (offerPending && AppUtils.getLaunchCount(contextRef.get()) != 0) {
                // showOfferOrContinue clears offerPending before the dismiss listener re-enters
                // this method, so the second pass takes the else branch rather than looping.
                new Handler().postDelayed(() -> showOfferIfNotFinishing(), firstStart ? 1000 : 1);
            } else {
                // Started before the branch so StartupTask's app-data setup runs on the thread
                // pool while the screen logic below continues.
                startPreloadTask();
                if (firstStart == true) {
                        // isFirstInstall is true when install and update times match (never
                        // updated), so a fresh install gets the launcher fragment and the bar
                        // jumps to 100.
                        if (isFirstInstall(contextRef.get())) {
                            updateProgress(100);
                            showLauncherFragment();
                        } else {

                        // A first run on an updated install: the counters, orientation, promo and
                        // payment steps are seeded here before the normal load.
                        AppActions.setFirstLaunchFlag(contextRef.get(), true);
                        int storedCounter = AppActions.getStoredCounter(contextRef.get());
                        int count = AppUtils.computeCounter(contextRef.get(), storedCounter);
                        AppActions.setStartCount(contextRef.get(), count);

                        int v = AppActions.isNightMode(contextRef.get()) ? 1 : 0;
                        UserState userState = AppActions.getUserState(contextRef.get());
                        userState.setOrientation(contextRef.get(), v);

                        PromoDialog promoDialog = new PromoDialog();
                        promoDialog.showPromo(contextRef.get(), "ch", userState.getChannelId());

                        int langId = AppUtils.getSoundRootId(contextRef.get());
                        PaymentSettings paymentSettings = new PaymentSettings(contextRef.get());
                        paymentSettings.setProgressStep(langId);
                        paymentSettings.setMaxStep(langId);

                        AppUtils.refreshAppState(contextRef.get());

                        startLoadingOrProceed();

                    }

                } else {

                    if (paddleToken != null) {
                        if (paddleToken.equalsIgnoreCase("ok")) {
                            startLoadingOrProceed();
                        } else {
                            // The callback clears itself before proceeding, so a later onReady
                            // can't start loading a second time.
                            setReadyCallback(new OnReadyCallback() {
                                @Override
                                public void onReady() {
                                    setReadyCallback(null);
                                    startLoadingOrProceed();
                                }
                            });
                            // A token other than "ok" is passed on; loading waits until the ready
                            // callback fires.
                            handleExternalUrl(paddleToken);
                        }
                    } else {
                        startLoadingOrProceed();
                    }

                }

            }

        }

    }

    public void applyStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // The system-bar background flag must be set and translucent status cleared, or
        // setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(d1.a_2.c(activity, colorRes));
    }

    /**
     * Copies Level_1.zip into both app id 2 and 3 image folders. The done flag stays true only if
     * both copies report success and both files exist afterwards; otherwise the next launch
     * retries.
     */
    public void extractImageAssets(Context context) {
        if (context != null && !AppActions.isImagesCopied(context)) {
            boolean s2 = copyAssetFile(context, 2, "Level_1.zip", 111);
            boolean s3 = copyAssetFile(context, 3, "Level_1.zip", 111);

            if (s2 && s3) {
                AppActions.setImagesCopied(context, true);

                boolean w2 = AppUtils.fileExists(context.getFilesDir().getAbsolutePath() + "/ImagesDirectory/" + AppUtils.getFolderPrefix(2) + "Level_1.zip");
                boolean w3 = AppUtils.fileExists(context.getFilesDir().getAbsolutePath() + "/ImagesDirectory/" + AppUtils.getFolderPrefix(3) + "Level_1.zip");

                if (!w2 || !w3) {
                    AppActions.setImagesCopied(context, false);
                }
            }
        }
    }

    /**
     * Same as extractImageAssets, but the files land in a sound-root-id subfolder, so the
     * existence check must include soundRootId.
     */
    public void extractSoundAssets(Context context) {
        if (context != null && !AppActions.isSoundsCopied(context)) {
            boolean s2 = copyAssetFile(context, 2, "Level_1.zip", 222);
            boolean s3 = copyAssetFile(context, 3, "Level_1.zip", 222);

            if (s2 && s3) {

                int soundRootId = AppUtils.getSoundRootId(context);
                AppActions.setSoundsCopied(context, true);

                boolean w2 = AppUtils.fileExists(context.getFilesDir().getAbsolutePath() + "/SoundsDirectory/" + AppUtils.getFolderPrefix(2) + soundRootId + "/Level_1.zip");
                boolean w3 = AppUtils.fileExists(context.getFilesDir().getAbsolutePath() + "/SoundsDirectory/" + AppUtils.getFolderPrefix(3) + soundRootId + "/Level_1.zip");

                if (!w2 || !w3) {
                    AppActions.setSoundsCopied(context, false);
                }
            }
        }
    }

    /**
     * Builds the tap target for the free-trial reminder: opening it restarts SplashActivity with
     * action "open_store" and the notification id as an extra.
     */
    public final Notification buildFreeTrialNotification(Context context, String title, String message, int notifyId) {

        c1.k_2.e_2 builder = new c1.k_2.e_2(context, "General")
                .h(true)
                .o(title).n(message)
                .D(R.drawable.notification_icon)
                .j(d1.a_2.c(context, R.color.orange_app_base_color)).k(true)
                .F(new c1.k_2.c_2().h(message));

        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.setAction("open_store");
        resultIntent.putExtra(NotificationPublisher.notificationIdKey, notifyId);
        // CLEAR_TASK with NEW_TASK makes a tap start a fresh task at the splash instead of
        // resuming an old stack.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // notifyId is also the request code, so each id gets its own PendingIntent, and
        // CANCEL_CURRENT replaces an earlier one for the same id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifyId, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        builder.m(resultPendingIntent);

        return builder.c();
    }

    /**
     * Forwards the launch action and its "action" extra to MainActivity and picks task flags:
     * deep-link launches get a fresh task, others reuse an existing MainActivity via CLEAR_TOP.
     */
    public void openMainActivity() {
        if (contextRef.get() != null) {

            ChallengeManager challengeManager = new ChallengeManager();
            if (challengeManager.isChallengeActive(this)) {
                AppUtils.setNavStep(this, 2);
            }

            new NotificationHelper().updateForUser(contextRef.get(), AppUtils.getUserId(contextRef.get()));

            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);

            String action = getIntent() != null ? getIntent().getAction() : null;
            // -1 only when there is no intent or no extras; with extras but no "action" key,
            // getInt returns 0.
            int intVal = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getInt("action") : -1;

            if (action != null) {
                mainIntent.setAction(action);
                mainIntent.putExtra("action", intVal);

            }

            if (paddleToken != null) {
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Cleared so the token is handed on only once.
                paddleToken = null;
            } else if (deepLinkHandled) {
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            startActivity(mainIntent);

            overridePendingTransition(R.anim.fadeout, R.anim.fadein);
            // The splash finishes one second after MainActivity starts instead of at once; the
            // cast holds because contextRef always points at this activity.
            new Handler().postDelayed(((SplashActivity) contextRef.get())::finish, 1000);

            if (firstStart) {
                notifyAppReady();
            }

        }

    }

    /**
     * For each language returned by loadLanguages, marks every group and level of the Category
     * table in state 5 when it is default-selected, otherwise 4. appId must be 2 or 3; any other
     * value picks no store and writes nothing.
     */
    public void seedCategoryRecords(Context context, Integer appId) {

        CacheStore store = null;
        ArrayList<CategoryGroup> groups = new ArrayList<>();
        switch (appId) {
            case 2:
                groups = loadDefaultLevels(context, appId);
                store = CacheStats.getInstance(context);
                break;
            case 3:
                groups = loadDefaultLevels(context, appId);
                store = CacheFiles.getInstance(context);
                break;

        }

        if (store != null) {
            ArrayList<LanguageInfo> languageIds = loadLanguages(context);
            ProgressStore progressStore = new ProgressStore(context);
            for (LanguageInfo info : languageIds) {
                ArrayList<CategoryGroup> dbGroups = new ArrayList<>();
                // One cursor per language, then one per group; each is closed inside its own null
                // check.
                Cursor g = store.rawQuery("Select Distinct GroupID from Category where LanguageID = " + info.getId());
                if (g != null) {
                    if (g.getCount() > 0) {
                        g.moveToFirst();
                        while (!g.isAfterLast()) {
                            CategoryGroup group = new CategoryGroup(g.getInt(0));
                            Cursor l = store.rawQuery("Select LevelID from Category where GroupID = " + group.getGroupId() + " and LanguageID = " + info.getId());
                            if (l != null) {
                                if (l.getCount() > 0) {
                                    l.moveToFirst();
                                    while (!l.isAfterLast()) {
                                        group.addLevel(new CategoryGroup.Level(l.getInt(0)));
                                        l.moveToNext();
                                    }
                                }
                                l.close();
                            }
                            dbGroups.add(group);
                            g.moveToNext();
                        }
                    }
                    g.close();
                }

                // Groups from the database are matched against the default list by the pair (group
                // id, level id), not by group alone.
                if (dbGroups.size() > 0) {
                    for (CategoryGroup group : dbGroups) {
                        for (CategoryGroup.Level level : group.getLevels()) {
                            if (containsLevelGroup(groups, group.getGroupId(), level.getLevelId())) {
                                progressStore.setLevelState(info.getId(), appId, group.getGroupId(), level.getLevelId(), 5);
                            } else {
                                progressStore.setLevelState(info.getId(), appId, group.getGroupId(), level.getLevelId(), 4);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Language ids with an AppID 4, descriptor 1 row; names are left empty. A null cursor gives an
     * empty list.
     */
    public final ArrayList<LanguageInfo> loadLanguages(Context context) {
        ArrayList<LanguageInfo> languageInfos = new ArrayList<>();

        Cursor l = DiskCache.getInstance(context).query("Select LanguageID from LanguageDescriptors where AppID = 4 and DescriptorId = 1");
        if (l != null) {
            if (l.getCount() > 0) {
                l.moveToFirst();
                while (!l.isAfterLast()) {
                    languageInfos.add(new LanguageInfo(l.getInt(0), ""));
                    l.moveToNext();
                }
            }
            l.close();
        }
        return languageInfos;
    }

    /**
     * One CategoryGroup per DefaultSelected row, so the same group id can appear more than once.
     * Any exception yields a single group 1 with level 1; an appId other than 2 or 3 yields an
     * empty list.
     */
    public final ArrayList<CategoryGroup> loadDefaultLevels(Context context, Integer appId) {
        try {
            ArrayList<CategoryGroup> groups = new ArrayList<>();

            CacheStore store = null;
            switch (appId) {
                case 2:
                    store = CacheStats.getInstance(context);
                    break;
                case 3:
                    store = CacheFiles.getInstance(context);
                    break;
            }

            if (store != null) {
                Cursor g = store.rawQuery("Select GroupID, LevelID from Category where DefaultSelected = 1");
                if (g != null) {
                    if (g.getCount() > 0) {
                        g.moveToFirst();
                        while (!g.isAfterLast()) {
                            CategoryGroup group = new CategoryGroup(g.getInt(0));
                            group.addLevel(new CategoryGroup.Level(g.getInt(1)));
                            groups.add(group);
                            g.moveToNext();
                        }

                    }
                    g.close();
                }
            }

            return groups;
        } catch (Exception e) {
        }

        ArrayList<CategoryGroup> groups = new ArrayList<>();

        CategoryGroup group = new CategoryGroup(1);
        group.addLevel(new CategoryGroup.Level(1));
        groups.add(group);
        return groups;
    }

    /**
     * Used when no resolved link is available: reopens the raw intent data as a browsable VIEW
     * intent, but only when shouldShowPaywall is true.
     */
    public final void openRawDeepLink() {

        if (contextRef.get() != null) {

            try {
                Intent intent = getIntent();
                if (intent != null) {
                    Uri data = intent.getData();

                    if (data != null) {

                        String rawText = data.toString();
                        boolean firstLiff = shouldShowPaywall(contextRef.get());
                        if (firstLiff) {
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawText));
                            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Component and selector are cleared so the system resolves the intent
                            // by action and category alone.
                            viewIntent.setComponent(null);
                            viewIntent.setSelector(null);
                            startActivity(viewIntent);
                        }

                    }
                }
            } catch (Exception e) {
                // Includes ActivityNotFoundException when nothing can open the URI; the failure is
                // logged and startup continues.
                eg.g_2.a().d(e);
            }
        }
    }

    public final Boolean containsLevelGroup(ArrayList<CategoryGroup> dbGroups, Integer groupId, Integer levelId) {
        for (CategoryGroup group : dbGroups) {
            for (CategoryGroup.Level level : group.getLevels()) {
                // intValue() compares values instead of Integer references; a null id throws
                // NullPointerException here.
                if (group.getGroupId() == groupId.intValue() && level.getLevelId() == levelId.intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on StartupTask's worker thread. Install prefs come before app prefs, and both come
     * before the launch time, usage and count updates that read them.
     */
    public final void initializeAppData() {
        if (contextRef.get() != null) {
            FirebaseMessaging.m().C(true);
            new UiLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            AppActions.initInstallPrefs(contextRef.get());
            AppActions.initAppPrefs(contextRef.get());
            AppActions.setLastLaunchTime(contextRef.get(), AppUtils.nowMillis());

            AppActions.updateUsageStats(contextRef.get());
            AppActions.updateLaunchCount(contextRef.get());
            AppActions.setAppStarted(contextRef.get(), true);

            UiSetup uiSetup = new UiSetup();
            uiSetup.setup(contextRef.get());

            new NotificationHelper().initialize(contextRef.get());

            // First start records the open time and, when eligible, the eligibility timestamp;
            // later starts reset eligibility to 0 when no longer eligible.
            if (firstStart) {
                long nowTs = AppUtils.nowMillis();
                AppActions.setLastOpenTime(contextRef.get(), nowTs);

                VersionChecker versionChecker = new VersionChecker();
                if (versionChecker.isEligible(contextRef.get())) {
                    AppActions.setEligibleSince(contextRef.get(), nowTs);
                }

                preloadResources(3);

            } else {

                VersionChecker versionChecker = new VersionChecker();
                if (!versionChecker.isEligible(contextRef.get())) {
                    AppActions.setEligibleSince(contextRef.get(), 0);
                }

                AnalyticsService analytics = new AnalyticsTracker();
                analytics.trackStartup(contextRef.get());

                initServices();

                // Leftover .png and .mp3 files are removed on later starts only.
                FileCleaner.clearDirectory(getFilesDir().getAbsolutePath() + "/ImagesDirectory", ".png");
                FileCleaner.clearDirectory(getFilesDir().getAbsolutePath() + "/SoundsDirectory", ".mp3");

                scheduleFreeTrialReminder(contextRef.get());

                PaymentStore paymentStore = PaymentStore.getInstance(contextRef.get());
                paymentStore.flushPayments();
            }

            new VersionChecker().checkUpdate((SplashActivity) contextRef.get());

            // One-time step: on devices under 3072 MB the invite flag is reset before startup is
            // marked done, so it never runs again.
            if (!AppActions.isStartupDone(contextRef.get())) {
                if (isLowMemoryDevice(contextRef.get())) {
                    AppActions.setInviteShown(contextRef.get(), false);
                }
                AppActions.markStartupDone(contextRef.get());
            }
        }
    }

    /**
     * Schedules the reminder only when it hasn't been shown, the user isn't premium, and the m12t7
     * offer is valid; the flag set afterwards stops rescheduling.
     */
    public void scheduleFreeTrialReminder(Context context) {
        PaymentStore paymentStore = PaymentStore.getInstance(context);
        int userId = AppUtils.getUserId(context);
        boolean m12t7 = AppActions.isSubscriptionOfferValid(context, paymentStore.getOfferDetails("m12t7", false));

        boolean isPremium = paymentStore.isPremiumSubscribed(userId);

        if (!AppActions.isNotificationShown(context) && !isPremium && m12t7) {
            String title = context.getString(R.string.push_notification_free_trial_title);
            // The two escapes form one supplementary character and must stay together.
            String message = context.getString(R.string.push_notification_free_trial_message) + "\uD83D\uDD25";
            int notifyId = 111;
            Notification notification = buildFreeTrialNotification(context, title, message, notifyId);

            Calendar c = AppUtils.getCalendar();
            c.setTimeInMillis(AppUtils.nowMillis());
            // Calendar.DATE rolls over months, e.g. January 30 plus 4 gives February 3.
            c.add(Calendar.DATE, 4);

            long triggerAt = c.getTimeInMillis();
            scheduleNotification(context, notification, notifyId, triggerAt);

            AppActions.setFreeTrialNotified(context, true);
        }
    }

    /**
     * Maps the launch action to an offer pair. For open_deep_discount the product is the "one"
     * subscription only when the offer id equals m12d30one, ignoring case.
     */
    public final void resolveOfferFromAction() {
        if (contextRef.get() != null) {
            if (getIntent().getAction() != null) {
                AnalyticsService analytics = new AnalyticsTracker();
                switch (getIntent().getAction()) {
                    case "rate_offer": {
                        offerPending = true;
                        offerProducts[0] = "com.fel.all.subscription";
                        offerProducts[1] = "m12d50";
                        break;
                    }
                    case "open_deep_link": {
                        offerPending = true;
                        offerProducts[0] = "com.fel.all.subscription";
                        offerProducts[1] = "m12d30";
                        break;
                    }
                    case "open_deep_discount": {
                        if (analytics.getDiscountOffer(contextRef.get()) != null) {
                            offerPending = true;
                            String offerId = analytics.getDiscountOffer(contextRef.get());
                            offerProducts[0] = offerId.equalsIgnoreCase("m12d30one") ? "com.fel.one.subscription" : "com.fel.all.subscription";
                            offerProducts[1] = analytics.getDiscountOffer(contextRef.get());
                        }
                        break;
                    }
                }

                // daily_state 1 resets both keys to 0; handleNotificationIntent sets it to 2, so
                // the reset applies on a later launch.
                if (analytics.getInt(contextRef.get(), "daily_state") == 1) {
                    analytics.putInt(contextRef.get(), "expression_prefer", 0);
                    analytics.putInt(contextRef.get(), "daily_state", 0);
                }
            }

            try {
                // Cleared before the lookup so only a link with an "onboard" parameter sets it
                // again in handleDeepLink.
                AppActions.setOnboardingPending(contextRef.get(), false);
                // Any exception here is swallowed and handleLaunchData never runs, so link offers,
                // stored links and legacy offers are all skipped.
                ih.h_2.c().b(getIntent())
                        .addOnSuccessListener((SplashActivity) contextRef.get(), pendingData -> handleLaunchData(pendingData));
            } catch (Exception e) {

            }
        }
    }

    public final void clearSessionState() {
        if (contextRef.get() != null) {
            AppActions.clearSession(contextRef.get());
        }
    }

    /**
     * Below 3072 MB counts as low. A missing ActivityManager counts as low; an exception counts as
     * not low.
     */
    public final boolean isLowMemoryDevice(Context context) {
        boolean isLowMemoryDevice = false;
        if (context != null) {
            try {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                //Getting the activity manager service
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                if (am != null) {
                    am.getMemoryInfo(memInfo);
                    //Getting the total ram in bytes and converting it to Megabyte
                    int totalRAM = (int) (memInfo.totalMem / 1048576L);
                    // e.g. 2,147,483,648 bytes is 2048 MB, which is low; 4 GB is 4096 MB, which is
                    // not.
                    isLowMemoryDevice = totalRAM < 3072;
                } else {
                    isLowMemoryDevice = true;
                }
            } catch (Exception ignored) {
            }
        }
        return isLowMemoryDevice;
    }

    /**
     * Equal install and update times mean the app was never updated; if the package lookup fails
     * the install is treated as first.
     */
    public boolean isFirstInstall(Context context) {
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            return (firstInstallTime == lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True when there is no context, no offer, or an offer type other than 0.
     */
    public final boolean isLifetimeUnavailable(Context context) {
        boolean lifeTimeIsUnavailable = true;
        if (context != null) {
            PaymentStore paymentStore = PaymentStore.getInstance(context);
            OfferInfo lifetimeOffer = paymentStore.getOffer(AppUtils.getUserId(context));
            if (lifetimeOffer != null) {
                lifeTimeIsUnavailable = lifetimeOffer.getType() != 0;

                new StringBuilder("lifeTimeIsUnavailable type: ").append(lifetimeOffer.getType());
            }
        }
        return lifeTimeIsUnavailable;
    }

    /**
     * False as soon as any offer has [0] == 0, or [0] == 1 with [1] == 12; a null or empty list
     * gives true.
     */
    public final boolean hasNoBlockingOffer() {
        boolean offerIsAvailable = true;
        if (contextRef.get() != null) {
            PaymentStore paymentStore = PaymentStore.getInstance(contextRef.get());
            ArrayList<int[]> offers = paymentStore.getOffers(AppUtils.getUserId(contextRef.get()));
            if (offers != null && !offers.isEmpty()) {
                for (int[] offerParams : offers) {

                    new StringBuilder("offerIsAvailable: ").append(offerParams[0]);

                    if ((offerParams[0] == 1 && offerParams[1] == 12) || offerParams[0] == 0) {
                        offerIsAvailable = false;
                        break;
                    }
                }
            }
        }
        return offerIsAvailable;
    }

    public final void showOfferOrContinue() {
        if (contextRef.get() != null) {
            // Cleared first so the dismiss listener's continueStartup call skips the offer branch.
            offerPending = false;

            new StringBuilder("openOffer: ").append(offerProducts[0]).append(" ").append(offerProducts[1]);

            if (hasNoBlockingOffer()) {
                PremiumOfferStore store = new PremiumOfferStore(contextRef.get());
                store.showOffer((SplashActivity) contextRef.get(), R.id.SplashActivityContainer, offerProducts);
                // The dismiss listener resumes the normal startup path.
                store.setOnDismissListener(((SplashActivity) contextRef.get())::continueStartup);
            } else {
                continueStartup();
            }
        }
    }

    /**
     * Returning users first run PromoTask with argument 3; DownloadCallback continues on both
     * success and cancel, so startup is never left waiting on it.
     */
    public void startLoadingOrProceed() {
        if (contextRef.get() != null) {

            if (firstStart) {
                runOnUiThread(new ReadyRunnable(this));
            }

            boolean analytics = AppUtils.isReturningUser(contextRef.get());
            if (analytics) {
                PromoTask promoTask = new PromoTask(contextRef.get());
                promoTask.setListener(new DownloadCallback(this));
                promoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
            } else {
                proceedToNextScreen();
            }
        }
    }

    /**
     * Holds the activity weakly so a queued task doesn't keep it alive. isFinishing is checked
     * once, before the steps start.
     */
    public static class StartupTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<SplashActivity> activityRef;

        public StartupTask(SplashActivity activity) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public Void doInBackground(Void... voids) {
            if (this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
                activityRef.get().initializeAppData();
                activityRef.get().clearSessionState();
                activityRef.get().extractImageAssets(activityRef.get());
                // Sound archives are copied only when level files are needed; images always are.
                if(AppUtils.needsLevelFiles(activityRef.get())) {
                    activityRef.get().extractSoundAssets(activityRef.get());
                }
            }

            return null;
        }

    }

    // soundOrImage: 111 copies the image assets, 222 the sound assets
    public boolean copyAssetFile(Context context, int appId, String newSource, int soundOrImage) {
        // Source is "<prefix>Image/<name>" or "<prefix>Sound/<name>"; the destination mirrors it
        // under files/ImagesDirectory or files/SoundsDirectory (plus the sound root id). Any other
        // mode value leaves both folder parts empty.
        AssetManager assets = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        boolean ret = false;

        try {
            String assetFile = "";
            String dataSourceDir = "";
            String prefixDirectory = "";

            switch (soundOrImage) {
                case 111:
                    assetFile = "Image";
                    dataSourceDir = "ImagesDirectory";
                    break;
                case 222:
                    assetFile = "Sound";
                    dataSourceDir = "SoundsDirectory";
                    prefixDirectory = (AppUtils.getSoundRootId(context)) + "/";
                    break;
            }

            in = assets.open(AppUtils.getFolderPrefix(appId) + assetFile + "/" + newSource);

            String dirPath = context.getFilesDir().getAbsolutePath() + "/" + dataSourceDir + "/" + AppUtils.getFolderPrefix(appId) + prefixDirectory;

            AppUtils.ensureDirectory(dirPath);
            File copyFile = new File(dirPath, newSource);
            // FileOutputStream truncates an existing copy, so a retry overwrites rather than
            // appends.
            out = new FileOutputStream(copyFile);

            byte[] buf = new byte[16384];
            int ln;
            while ((ln = in.read(buf)) != -1) {
                out.write(buf, 0, ln);
            }
            // True only after the whole stream is copied; a failed close below turns it back to
            // false.
            ret = true;

        } catch (IOException e) {

        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException e) {
                ret = false;
            }
            if (out != null) try {
                out.close();
            } catch (IOException e) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Stores milliseconds since local midnight in slots open_app_0..9. e.g. an open at 14:30:05
     * stores 52,205,000.
     */
    public final void recordAppOpenTime(Context context) {

        long nowTs = AppUtils.nowMillis();

        Calendar calendar = AppUtils.getCalendar();
        calendar.setTimeInMillis(AppUtils.nowMillis());
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        long eventHour = nowTs - calendar.getTimeInMillis();

        SharedPreferences langInUsePref = context.getSharedPreferences(
                "languages_user_in_app", MODE_PRIVATE);

        SharedPreferences.Editor editor = langInUsePref.edit();

        // the last 10 open times are kept in a ring buffer
        int lastIndex = langInUsePref.getInt("last_index", -1);
        lastIndex++;

        // First call: last_index -1 becomes 0 and size 1. Tenth call: index 9, size 10. Eleventh
        // call wraps to 0 and leaves size at 10.
        if (lastIndex > 9) {
            lastIndex = 0;
        } else {
            int sizeInUse = langInUsePref.getInt("size", 0);
            if (sizeInUse < 10) {
                editor.putInt("size", lastIndex + 1);
            }
        }

        editor.putInt("last_index", lastIndex);
        editor.putLong("open_app_" + lastIndex, eventHour);
        // apply() writes asynchronously; this runs on DbPrepTask's worker thread.
        editor.apply();
    }

    /**
     * The setup flag is set only when all three steps marked something. Each boolean keeps only
     * the result of its last mark call, and an empty table leaves it false, so the work repeats
     * next launch.
     */
    public void checkLanguagesReady(Context context) {
        if (!AppActions.isLanguagesSetup(context)) {
            DiskCache dbPack = DiskCache.getInstance(context);
            MemoryCache memoryDb = MemoryCache.getInstance(context);

            boolean languageMap = false;
            boolean wordsMap = false;
            boolean phraseMap = false;

            Cursor l = dbPack.query("Select LanguageID from Languages");
            if (l != null) {
                if (l.getCount() > 0) {
                    l.moveToFirst();
                    while (!l.isAfterLast()) {
                        int id = l.getInt(0);
                        // A language is marked 1 when AppUtils reports it ready, otherwise 0.
                        languageMap = memoryDb.markLanguage(id, AppUtils.isLanguageReady(context, id) ? 1 : 0);
                        l.moveToNext();
                    }
                }
                l.close();
            }

            Cursor w = dbPack.query("Select LanguageID, ParamID1, ParamID2 from LanguageDescriptors where AppID = 2 and DescriptorID = 1");
            if (w != null) {
                if (w.getCount() > 0) {
                    w.moveToFirst();
                    while (!w.isAfterLast()) {
                        wordsMap = memoryDb.markDescriptor(w.getInt(0), w.getInt(1), w.getInt(2));
                        w.moveToNext();
                    }
                }
                w.close();
            }

            Cursor p = dbPack.query("Select LanguageID, ParamID1, ParamID2 from LanguageDescriptors where AppID = 3 and DescriptorID = 1");
            if (p != null) {
                if (p.getCount() > 0) {
                    p.moveToFirst();
                    while (!p.isAfterLast()) {
                        phraseMap = memoryDb.markDescriptorSecond(p.getInt(0), p.getInt(1), p.getInt(2));
                        p.moveToNext();
                    }
                }
                p.close();
            }

            if (languageMap && wordsMap && phraseMap) {
                AppActions.setLanguagesSetup(context, true);
            }
        }
    }

    /**
     * notifyId is both the extra and the request code, so scheduling the same id again replaces
     * the pending alarm instead of adding a second one.
     */
    public final void scheduleNotification(Context context, Notification notification, int notifyId, long triggerAt) {

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.notificationIdKey, notifyId);
        notificationIntent.putExtra(NotificationPublisher.notificationKey, notification);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, notifyId, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC does not wake the device; the alarm goes off after triggerAt once the device is
            // awake.
            alarmManager.set(AlarmManager.RTC, triggerAt, broadcast);
        }
    }

    /**
     * Takes a percentage; the bar value is ten times it. Safe to call from worker threads because
     * the work is posted to the UI thread.
     */
    public final void updateProgress(int progress) {
        if (contextRef.get() != null) {
            ((Activity) contextRef.get()).runOnUiThread(() -> animateProgress(progress));
        }
    }

    private void animateProgress(int progress) {
        ProgressBar bar = progressBar;
        // The bar only moves forward, e.g. a late 50 (500) is dropped when the bar is already at
        // 750.
        if (bar != null && progress * 10 > bar.getProgress()) {
            progressBar.setVisibility(View.VISIBLE);
            Animation animation = new ProgressBarAnimation(progressBar, progressBar.getProgress(), progress * 10.0F);
            // The slower 1000 ms animation is used only on first start.
            animation.setDuration(firstStart ? 1000L : 400L);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            progressBar.startAnimation(animation);
        }
    }

    /**
     * Puts the launcher fragment over the splash and hides the bar, text and logos behind it.
     */
    public final void showLauncherFragment() {
        getSupportFragmentManager().n().c(R.id.SplashActivityContainer, new LauncherFragment(), "start_up_launcher_fragment_tag").i();
        progressBar.setVisibility(View.INVISIBLE);
        firstStartText.setVisibility(View.INVISIBLE);
        logoView.setVisibility(View.INVISIBLE);
        beeView.setVisibility(View.INVISIBLE);
    }

    public final void showWhatsNewFragment() {
        Fragment fragment = getSupportFragmentManager().j0("start_up_whats_new_fragment_tag");
        // The tag check stops a second what's-new fragment from being added if this runs twice.
        if (fragment == null) {
            getSupportFragmentManager().n().c(R.id.SplashActivityContainer, new WhatsNewFragment(), "start_up_whats_new_fragment_tag").j();
        }
    }

    public final void proceedToNextScreen() {
        if (contextRef.get() != null) {

            if (firstStart) {
                showLoadingIndicator();
            }
            updateProgress(100);
            // What's-new appears only when the stored last version is below 1735 and the launch
            // count is not 0; otherwise MainActivity opens.
            if (1735 > AppActions.getLastVersion(contextRef.get()) && AppUtils.getLaunchCount(contextRef.get()) != 0) {
                showWhatsNewFragment();
            } else {
                openMainActivity();
            }

        }
    }

    public final void startPreloadTask() {
        if (contextRef.get() != null) {
            // A new StartupTask replaces any earlier one, so only the latest holds the field.
            if (startupTask != null) {
                startupTask.cancel(true);
            }
            startupTask = new StartupTask(this);
            startupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Without a logo drawable a fallback layout is shown with store and cancel buttons, and the
     * whole startup pipeline is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace splashStartup = hj.c_2.f("SplashActivity");
        super.onCreate(savedInstanceState);

        boolean logoAvailable = hasLogoResource();

        // Set before anything else reads contextRef; everything below and every task uses it.
        contextRef = new WeakReference<>(this);
        final UserState userState = AppActions.getUserState(contextRef.get());
        // First start means first run and not a returning user; most later branches key off this.
        firstStart = AppActions.isFirstRun(contextRef.get()) && !AppUtils.isReturningUser(contextRef.get());

        // Locks portrait when R.integer.tablete is 0 and either the stored orientation is 1 or
        // this is a first start.
        if (getResources().getInteger(R.integer.tablete) == 0 && (userState.getOrientation() == 1 || firstStart)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (!firstStart) {
            AppActions.prepareAppDefaults(this);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyStatusBarColor(this, R.color.slash_screen_bg_color);
        setContentView(logoAvailable ? R.layout.activity_splash_layout : R.layout.activity_splash_no_resource_layout);

        if (logoAvailable) {

            AppActions.setDeepLinkPending(contextRef.get(), false);

            new NotificationHelper().handleLaunch(this);

            AppActions.initCrashReporting(this);
            AppActions.markLaunched(this);

            new NotificationHelper().restoreReminders(this);

            firstStartText = findViewById(R.id.firstStartIfoTxt);
            firstStartText.setVisibility(firstStart ? View.VISIBLE : View.GONE);
            if (firstStart) {
                trackScreen("launch_screen");
            }
            logoView = findViewById(R.id.logoImageView);
            beeView = findViewById(R.id.beeView);

            PaymentStore paymentStore = PaymentStore.getInstance(contextRef.get());
            paymentStore.syncOffers(AppUtils.getUserId(contextRef.get()));

            progressBar = findViewById(R.id.progressBar);

            ConstraintLayout l = findViewById(R.id.splashLayout);
            z6.d_2.b_2 builder = new z6.d_2.b_2(l);
            builder.k(new z6.j_2().j(400L).i(z6.a_2.IN)).i().a();

            // False here so onResume's startDataTask begins the database chain.
            launchFlagFlag = false;

            // Notification extras are handled before resolveOfferFromAction reads the action and
            // starts the link lookup.
            handleNotificationExtras(getIntent(), contextRef.get());

            resolveOfferFromAction();

            AppActions.setSplashVisible(contextRef.get(), false);

            SessionUtils.getSession(contextRef.get(), true).setSessionFlag(1);

            new StringBuilder().append(new VersionChecker().getVersionInfo(contextRef.get()).code).append("");
            eg.g_2.a().g("emrvevrevref", "" + new VersionChecker().getVersionInfo(contextRef.get()).code);

            if (getNotificationData() != null) {
                eg.g_2.a().h(AppUtils.buildLogMessage(contextRef.get(), getNotificationData()));
            }
            // Cache setup happens here, before onResume starts the DbPrepTask stages that use the
            // stores.
            CacheSetup.init(this);
            CacheLoader.init(this);

            BitmapPool.getInstance(this);

            handleNotificationIntent();
        } else {
            View openStoreBtn = findViewById(R.id.openStoreBtn);
            View cancelBtnBtn = findViewById(R.id.cancelBtn);

            openStoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tries the store app URI first; if no app handles it, falls back to the
                        // web page; if that also fails, nothing happens.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        } catch (Exception e) {
                        }
                    }
                }
            });

            cancelBtnBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            eg.g_2.a().d(new Throwable("No Resources for density: " + getResources().getConfiguration().densityDpi + " " + getResources().getConfiguration().screenWidthDp + "/" + getResources().getConfiguration().screenHeightDp));
        }

        splashStartup.stop();
    }

    /**
     * The activity is set as main activity class, and the data chain starts, only when the logo
     * exists.
     */
    @Override
    public void onResume() {
        if (hasLogoResource()) {
            Application app = (Application) getApplication();
            if (app != null) {
                app.setMainActivityClass(this.getClass());
            }
            startDataTask();
        }
        super.onResume();
    }

    /**
     * A stage stopped here is not continued; the next onResume restarts the chain from stage 333
     * because launchFlagFlag is still false.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (contextRef.get() != null && !ip.c_2.c().j(contextRef.get())) {
            ip.c_2.c().q(contextRef.get());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (contextRef.get() != null) {
            ip.c_2.c().s(contextRef.get());
        }
    }

    /**
     * Only event id 9 re-enters continueStartup; other ids and null are ignored.
     */
    @ip.m_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        if (event != null && event.getEventId() == 9) {
            continueStartup();
        }
    }

    /**
     * Both tasks are cancelled and dropped so their weak references find nothing to drive.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dataTask != null) {
            dataTask.cancel(true);
            dataTask = null;
        }

        if (startupTask != null) {
            startupTask.cancel(true);
            startupTask = null;
        }
    }

    /**
     * Sets the bar to 25, then starts stage 333 unless the chain already finished. An unfinished
     * previous task is cancelled and the chain restarts from the start.
     */
    public void startDataTask() {
        if (contextRef.get() != null) {
            updateProgress(25);
            if (dataTask != null) {
                if (!launchFlagFlag) {
                    dataTask.cancel(true);
                    dataTask = new DbPrepTask(this, firstStart);
                    dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 333);
                }
            } else {
                dataTask = new DbPrepTask(this, firstStart);
                dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 333);
            }
        }
    }

    /**
     * Three stages, each in its own task: 333 courses db (50), 2 open time and words db (75), 3
     * phrases db, migration, offers, cleanup and notifications (90). Each stage starts the next
     * from onPostExecute.
     */
    public static class DbPrepTask extends AsyncTask<Integer, Void, Integer> {
        private final WeakReference<SplashActivity> activityRef;
        private final boolean firstRun;

        public DbPrepTask(SplashActivity activity, boolean firstRun) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
            this.firstRun = firstRun;
        }

        @Override
        public Integer doInBackground(Integer... values) {
            // Stage ids are 333, 2 and 3; any other value returns -1 and onPostExecute does
            // nothing.
            int action = values[0];
            switch (action) {
                case 333:
                    if (activityRef.get() != null && !this.activityRef.get().isFinishing()) {

                        prepareCoursesDb();
                        activityRef.get().updateProgress(50);
                    }
                    break;
                case 2:
                    if (activityRef.get() != null && !this.activityRef.get().isFinishing()) {
                        activityRef.get().recordAppOpenTime(activityRef.get());
                        prepareWordsDb();
                        activityRef.get().updateProgress(75);
                    }

                    break;
                case 3:
                    if (activityRef.get() != null && !this.activityRef.get().isFinishing()) {
                        preparePhrasesDb();
                        migrateOldDbVersion();

                        PaymentStore paymentStore = PaymentStore.getInstance(activityRef.get());
                        paymentStore.reloadOffers();

                        // First runs only mark cleanup done; later runs check the language maps
                        // and delete old alphabet data.
                        if (firstRun) {
                            AppActions.markDbCleanupDone(activityRef.get());
                        } else {
                            activityRef.get().checkLanguagesReady(activityRef.get());
                            activityRef.get().clearOldDatabases(activityRef.get());
                        }

                        NotificationHelper notificationHelper = new NotificationHelper();
                        notificationHelper.checkNotifications(activityRef.get());
                        notificationHelper.refreshNotifications(activityRef.get());
                        if (AppUtils.isReturningUser(activityRef.get())) {
                            notificationHelper.scheduleSegmentNotify(activityRef.get(), 52);
                        }
                        activityRef.get().updateProgress(90);

                    }
                    return action;
                default:
                    return -1;
            }

            return action;
        }

        /**
         * Below version 12 the upgrade runs before validation and runs again once the database
         * checks valid. An invalid file marks it not ready so the next launch repeats this.
         */
        private void prepareCoursesDb() {
            if (activityRef.get() != null) {
                if (!this.firstRun) {
                    AppUtils.copyDbFromAssets(activityRef.get(), "Courses.db", true);
                }

                boolean dbVersionReady = AppActions.getCoursesDbVersion(activityRef.get()) >= 12;

                if (!dbVersionReady) {
                    AppActions.upgradeCoursesDb(activityRef.get());
                }

                boolean needsUpdate = !AppActions.isCoursesDbReady(activityRef.get()) || !dbVersionReady;

                if (needsUpdate) {
                    if (CacheStore.isDatabaseValid(activityRef.get(), "Courses.db")) {
                        AppActions.setCoursesDbReady(activityRef.get(), true);
                        AppActions.upgradeCoursesDb(activityRef.get());
                    } else {
                        AppActions.setCoursesDbReady(activityRef.get(), false);
                    }
                }
            }
        }

        /**
         * Same pattern as prepareCoursesDb with threshold 32. The copied flag is set true only on
         * a later run that needed the update, and false when no update was needed.
         */
        private void prepareWordsDb() {
            if (activityRef.get() != null) {
                if (!this.firstRun) {
                    AppUtils.copyDbFromAssets(activityRef.get(), "FEL_Words.db", true);
                }

                boolean dbVersionReady = AppActions.getWordsDbVersion(activityRef.get()) >= 32;

                if (!dbVersionReady) {
                    AppActions.upgradeWordsDb(activityRef.get());
                }

                boolean needsUpdate = !AppActions.isWordsDbReady(activityRef.get()) || !dbVersionReady;

                if (needsUpdate) {
                    if (CacheStore.isDatabaseValid(activityRef.get(), "FEL_Words.db")) {
                        try {
                            AppActions.setWordsDbReady(activityRef.get(), true);
                            AppActions.upgradeWordsDb(activityRef.get());
                            if (!this.firstRun) {
                                AppUtils.setWordsCopied(activityRef.get(), true);
                            }
                        } catch (Exception ex) {

                        }
                    } else {
                        AppActions.setWordsDbReady(activityRef.get(), false);
                    }
                } else {
                    AppUtils.setWordsCopied(activityRef.get(), false);
                }
                // Category seeding runs once, after the words database is ready.
                if (!AppActions.isWordsIndexed(activityRef.get()) && AppActions.isWordsDbReady(activityRef.get())) {
                    activityRef.get().seedCategoryRecords(activityRef.get(), 2);
                    AppActions.markWordsIndexed(activityRef.get());
                }
            }
        }

        /**
         * Same pattern as prepareWordsDb with threshold 28 for the phrases database.
         */
        private void preparePhrasesDb() {
            if (activityRef.get() != null) {
                if (!this.firstRun) {
                    AppUtils.copyDbFromAssets(activityRef.get(), "FEL_Phrases.db", true);
                }

                boolean dbVersionReady = AppActions.getPhrasesDbVersion(activityRef.get()) >= 28;

                if (!dbVersionReady) {
                    AppActions.upgradePhrasesDb(activityRef.get());
                }

                boolean needsUpdate = !AppActions.isPhrasesDbReady(activityRef.get()) || !dbVersionReady;

                if (needsUpdate) {
                    if (CacheStore.isDatabaseValid(activityRef.get(), "FEL_Phrases.db")) {
                        try {
                            AppActions.setPhrasesDbReady(activityRef.get(), true);
                            AppActions.upgradePhrasesDb(activityRef.get());
                            if (!this.firstRun) {
                                AppUtils.setPhrasesCopied(activityRef.get(), true);
                            }
                        } catch (Exception ignore) {

                        }
                    } else {
                        AppActions.setPhrasesDbReady(activityRef.get(), false);
                    }
                } else {
                    AppUtils.setPhrasesCopied(activityRef.get(), false);
                }

                if (!AppActions.isPhrasesIndexed(activityRef.get()) && AppActions.isPhrasesDbReady(activityRef.get())) {
                    activityRef.get().seedCategoryRecords(activityRef.get(), 3);
                    AppActions.markPhrasesIndexed(activityRef.get());
                }
            }
        }

        /**
         * Runs only for a stored database version from 1 to 21 when inAppDuration still has rows.
         * Rows are copied into attached D_<name> and P_<name> databases and then deleted, e.g.
         * "user.db" gives D_user and P_user.
         */
        private void migrateOldDbVersion() {
            int lastVer = AppActions.getLastDbVersion(activityRef.get());
            new StringBuilder("lastDbVersion: ").append(lastVer);

            if (lastVer > 0) {
                if (lastVer <= 21) {
                    boolean hasOldData = false;

                    Cursor cursor = BitmapPool.getInstance(activityRef.get()).rawQuery("Select count() from inAppDuration");
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            hasOldData = cursor.getInt(0) > 0;
                        }
                        cursor.close();
                    }
                    if (hasOldData) {
                        String dbFileName = "D_" + AppActions.getDbFileName(activityRef.get()).replace(".db", "");
                        CacheStore store = BitmapPool.getInstance(activityRef.get());
                        store.attachDb(activityRef.get(), dbFileName);
                        // Copy first, then delete, so a failed insert throws before the source
                        // rows are removed.
                        store.execSql("INSERT INTO " + dbFileName + ".inAppDuration SELECT * FROM inAppDuration");
                        store.execSql("DELETE FROM inAppDuration");
                        store.detachDb(activityRef.get(), dbFileName);

                        String dbLevelName = "P_" + AppActions.getDbFileName(activityRef.get()).replace(".db", "");

                        store.attachDb(activityRef.get(), dbLevelName);
                        store.execSql("INSERT INTO " + dbLevelName + ".levelProgress SELECT * FROM levelProgress");
                        store.execSql("INSERT INTO " + dbLevelName + ".totalProgress SELECT * FROM totalProgress");
                        store.execSql("INSERT INTO " + dbLevelName + ".dashboardProgress SELECT * FROM dashboardProgress");

                        store.execSql("DELETE FROM levelProgress");
                        store.execSql("DELETE FROM totalProgress");
                        store.execSql("DELETE FROM dashboardProgress");

                        // VACUUM runs while P_ is attached, before detaching; SQLite rejects
                        // VACUUM inside a transaction.
                        store.execSql("VACUUM");
                        store.detachDb(activityRef.get(), dbLevelName);
                    }
                }
            }
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so a stage cancelled in onPause
         * never starts the next one.
         */
        @Override
        public void onPostExecute(Integer action) {
            super.onPostExecute(action);

            new StringBuilder().append(action).append(" ");
            eg.g_2.a().g("onPostExec", action + " ");

            switch (action) {
                case 333:
                    if (activityRef.get() != null && !this.activityRef.get().isFinishing()) {
                        // The finished task cancels itself before being replaced; the next stage
                        // gets a new task because an AsyncTask can run only once.
                        activityRef.get().dataTask.cancel(true);
                        activityRef.get().dataTask = new DbPrepTask(activityRef.get(), this.firstRun);
                        activityRef.get().dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                    }
                    break;
                case 2:
                    if (activityRef.get() != null && !this.activityRef.get().isFinishing()) {
                        activityRef.get().dataTask.cancel(true);
                        activityRef.get().dataTask = new DbPrepTask(activityRef.get(), this.firstRun);
                        activityRef.get().dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                    }
                    break;
                case 3:
                    if (activityRef.get() != null && !this.activityRef.get().isFinishing()) {
                        // Set before continueStartup so later resumes don't restart the chain.
                        activityRef.get().launchFlagFlag = true;
                        activityRef.get().continueStartup();
                    }
                    break;
            }
        }
    }

    /**
     * With no link data, a stored pending deep link is used; if none is stored, offers come from
     * the legacy int preferences.
     */
    private void handleLaunchData(ih.i_2 pendingData) {
        if (pendingData != null) {
            handleDeepLink(pendingData.a());
        } else {
            String deepLink = AppActions.getPendingDeepLink(contextRef.get());
            if (deepLink == null || deepLink.isEmpty()) {
                applyLegacyOffers();
            } else {
                handleDeepLink(Uri.parse(AppActions.getPendingDeepLink(contextRef.get())));
            }
        }
    }

    /**
     * Parameters are read in order and later ones overwrite offerProducts: offer or offer_one,
     * then offer6month, then the lifetime ones. An empty link falls back to openRawDeepLink.
     */
    public final void handleDeepLink(Uri link) {
        if (contextRef.get() != null) {
            if (link == null || link.toString().isEmpty()) {
                openRawDeepLink();
            } else {

                deepLinkHandled = true;

                AppActions.clearDeepLinkState(contextRef.get());

                boolean firstLiff = shouldShowPaywall(contextRef.get());

                if (firstLiff) {

                    // "offer" selects the regular subscription; only when it is absent is
                    // "offer_one" read, which selects the "one" product.
                    String p1d1 = link.getQueryParameter("offer");
                    if (p1d1 == null || p1d1.isEmpty()) {
                        p1d1 = link.getQueryParameter("offer_one");
                        if (p1d1 != null && !p1d1.isEmpty()) {
                            applySubscriptionOffer(p1d1, true);
                        }
                    } else {
                        applySubscriptionOffer(p1d1, false);
                    }

                    String h6 = link.getQueryParameter("offer6month");
                    if (h6 != null && !h6.isEmpty()) {
                        if (AppActions.isSubscriptionOfferValid(getBaseContext(), PaymentStore.getInstance(this).getOfferDetails("m6d50", false))) {
                            offerPending = true;
                            offerProducts[0] = "com.fel.all.subscription";
                            offerProducts[1] = "m6d50";
                        }
                    }

                }

                boolean firstLife = isLifetimeUnavailable(contextRef.get());
                if (firstLife) {

                    String offerLifetime = link.getQueryParameter("offer_lifetime_one");
                    if (offerLifetime == null || offerLifetime.isEmpty()) {
                        offerLifetime = link.getQueryParameter("offer_lifetime");
                        if (offerLifetime != null && !offerLifetime.isEmpty()) {
                            applyLifetimeOffer(offerLifetime, false);
                        }
                    } else {
                        applyLifetimeOffer(offerLifetime, true);
                    }
                }

                // Uri.getBooleanQueryParameter returns false when the value is "false" or "0", so
                // such values skip this branch.
                if (link.getBooleanQueryParameter("invitedby", false)) {
                    String invitedBy = link.getQueryParameter("invitedby");
                    new StringBuilder("invitedby: ").append(invitedBy).append(" logined: ").append(isLoggedIn());
                    eg.g_2.a().g("venorvrev", "invitedby: " + invitedBy + " logined: " + isLoggedIn());

                    new AppConfig().storeInvite(contextRef.get(), invitedBy);
                }

                new StringBuilder("openPaddleDeepLink ").append(link.toString());
                // A purchase result without a custom-token value stores "ok", which
                // continueStartup treats as done.
                if (link.getBooleanQueryParameter("paddle-purchase-result", false) || link.getBooleanQueryParameter("custom-token", false)) {
                    String customToken = link.getQueryParameter("custom-token");
                    paddleToken = customToken != null ? customToken : "ok";
                    AppActions.setDeepLinkPending(contextRef.get(), true);
                }

                if (link.getBooleanQueryParameter("favid", false)) {
                    String customToken = link.getQueryParameter("favid");
                    AppActions.setFavoriteId(contextRef.get(), customToken);
                }

                String onboard = link.getQueryParameter("onboard");
                if (onboard != null && !onboard.isEmpty()) {
                    AppActions.setOnboardingPending(contextRef.get(), true);
                    // A non-numeric onboard, skip or type value stops reading here, and the
                    // remaining parameters are not read.
                    try {
                    AppActions.setIntPref(contextRef.get(), "onboard", Integer.parseInt(onboard));

                    String skip = link.getQueryParameter("skip");
                    if (skip != null && !skip.isEmpty()) {
                        AppActions.setIntPref(contextRef.get(), "skip", Integer.parseInt(skip));
                    }
                    String type = link.getQueryParameter("type");
                    if (type != null && !type.isEmpty()) {
                        AppActions.setIntPref(contextRef.get(), "type", Integer.parseInt(type));
                    }
                    } catch (NumberFormatException e) {
                        eg.g_2.a().d(e);
                    }

                }

                new StringBuilder("workWithDeepLink ").append(offerProducts[0]).append(" ").append(offerProducts[1]).append(" ").append(offerPending);

            }

        }
    }

    /**
     * True when the offer state is 0, or when the type is neither 0 nor 3 and the period is
     * neither 6 nor 12.
     */
    public final boolean shouldShowPaywall(Context context) {
        OfferInfo offerInfo = PaymentStore.getInstance(context).getOffer(AppUtils.getUserId(context));
        boolean showPaywall = offerInfo.getState() == 0
                || (offerInfo.getType() != 3
                && offerInfo.getType() != 0
                && offerInfo.getPeriod() != 6
                && offerInfo.getPeriod() != 12);
        return showPaywall;
    }

    /**
     * First match wins in the order 30, 50, trial, offer6month: "m12d30" gives "30", "trial50"
     * gives "50". No match gives "", which no caller's switch handles.
     */
    public final String parseOfferPeriod(String offerParameter) {
        String offerPeriod = "";

        if (offerParameter.contains("30")) {
            offerPeriod = "30";
        } else if (offerParameter.contains("50")) {
            offerPeriod = "50";
        } else if (offerParameter.contains("trial")) {
            offerPeriod = "trial";
        } else if (offerParameter.contains("offer6month")) {
            offerPeriod = "offer6month";
        }
        return offerPeriod;
    }

    /**
     * isIndia selects the "one" subscription. On a first start the "30" and "50" offers for the
     * "one" product are stored as pending instead of being shown now.
     */
    public final void applySubscriptionOffer(String offerParameter, boolean isIndia) {
        String offerPeriod = parseOfferPeriod(offerParameter);

        if (offerPeriod != null) {

            switch (offerPeriod) {
                case "trial":
                    if (AppActions.isSubscriptionOfferValid(getBaseContext(), PaymentStore.getInstance(this).getOfferDetails("m12t7", isIndia))) {
                        offerPending = true;
                        offerProducts[0] = !isIndia ? "com.fel.all.subscription" : "com.fel.one.subscription";
                        offerProducts[1] = "m12t7";
                    }
                    break;
                case "offer6month":
                    if (AppActions.isSubscriptionOfferValid(getBaseContext(), PaymentStore.getInstance(this).getOfferDetails("m6d50", isIndia))) {
                        offerPending = true;
                        offerProducts[0] = !isIndia ? "com.fel.all.subscription" : "com.fel.one.subscription";
                        offerProducts[1] = "m6d50";
                    }
                    break;
                case "30":

                    OfferDetails.Details m12d30 = PaymentStore.getInstance(this).getOfferDetails("m12d30", isIndia);
                    // For the "one" product the m12d30 offer also requires isUsable() to be false.
                    boolean offerAvailable0 = isIndia ? (!m12d30.isUsable() && AppActions.isSubscriptionOfferValid(getBaseContext(), m12d30)) : AppActions.isSubscriptionOfferValid(getBaseContext(), m12d30);

                    if (offerAvailable0) {
                        if (firstStart && isIndia) {
                            AppActions.setPendingOffer(getBaseContext(), "m12d30");
                        } else {
                            offerPending = true;
                            offerProducts[0] = !isIndia ? "com.fel.all.subscription" : "com.fel.one.subscription";
                            offerProducts[1] = "m12d30";
                        }
                    }

                    break;
                case "50":
                    if (AppActions.isSubscriptionOfferValid(getBaseContext(), PaymentStore.getInstance(this).getOfferDetails("m12d50", isIndia))) {
                        if (firstStart && isIndia) {
                            AppActions.setPendingOffer(getBaseContext(), "m12d50");
                        } else {
                            offerPending = true;
                            offerProducts[0] = !isIndia ? "com.fel.all.subscription" : "com.fel.one.subscription";
                            offerProducts[1] = "m12d50";
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Priority: subscription offer, then trial, then lifetime, then 6-month; each is skipped once
     * its "*_opened" pref is non-zero.
     */
    public final void applyLegacyOffers() {
        int subOffer = AppActions.getIntPref(this, "offer");
        int subOfferOne = AppActions.getIntPref(this, "offer_one");
        int subOfferMax = Math.max(subOffer, subOfferOne);

        new StringBuilder().append(subOffer).append(" ").append(subOfferOne);

        if (subOfferMax > 0) {

            if (AppActions.getIntPref(this, "opened") == 0) {
                offerPending = true;
                // The regular product wins when both offer and offer_one are set; the offer id is
                // m12d30 only when the larger value is exactly 30.
                offerProducts[0] = subOffer > 0 ? "com.fel.all.subscription" : "com.fel.one.subscription";
                offerProducts[1] = subOfferMax == 30 ? "m12d30" : "m12d50";
            }

        } else {

            int offer_trial = AppActions.getIntPref(this, "trial");

            if (offer_trial > 0) {
                if (AppActions.getIntPref(this, "trial_opened") == 0) {
                    offerPending = true;
                    offerProducts[0] = "com.fel.all.subscription";
                    offerProducts[1] = "m12t7";
                }
            } else {

                int lifeTimeOneOffer = AppActions.getIntPref(this, "offer_lifetime_one");
                int lifeTimeOffer = AppActions.getIntPref(this, "offer_lifetime");

                if (lifeTimeOffer > 0 || lifeTimeOneOffer > 0) {
                    if (AppActions.getIntPref(this, "life_time_opened") == 0) {
                        offerPending = true;
                        offerProducts[0] = lifeTimeOneOffer > 0 ? "com.fel.one.premium.lifetime" : "com.fel.premium.lifetime";
                        offerProducts[1] = lifeTimeOneOffer > 0 ? "com.fel.one.premium.lifetime.30off" : (lifeTimeOffer == 30 ? "com.fel.premium.lifetime.30off" : "com.fel.premium.lifetime.50off");
                    }
                } else {

                    int offer6mo = AppActions.getIntPref(this, "offer6month");
                    if (offer6mo > 0) {

                        if (AppActions.getIntPref(this, "offer6month_opened") == 0) {
                            offerPending = true;
                            offerProducts[0] = "com.fel.all.subscription";
                            offerProducts[1] = "m6d50";
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies only when the lifetime product for the chosen variant is valid; periods other than
     * 30 or 50 are ignored. Also stores the discount percentage in PremiumOfferStore.
     */
    public final void applyLifetimeOffer(String offerParameter, boolean isIndia) {

        final String offerPeriod = parseOfferPeriod(offerParameter);

        new StringBuilder("parseDeepLinkLifeTimeParameter ").append(offerPeriod).append(" --- ").append(isIndia);

        boolean reduceLifeTime = isIndia ?
                AppActions.isLifetimeOfferValid(getBaseContext(), PaymentStore.getInstance(this).getLifetimeOneProductId()) :
                AppActions.isLifetimeOfferValid(getBaseContext(), PaymentStore.getInstance(this).getLifetimeProductId());


        if (reduceLifeTime && offerPeriod != null) {

            switch (offerPeriod) {
                case "30":
                    offerPending = true;
                    offerProducts[0] = !isIndia ? "com.fel.premium.lifetime" : "com.fel.one.premium.lifetime";
                    offerProducts[1] = isIndia ? "com.fel.one.premium.lifetime.30off" : "com.fel.premium.lifetime.30off";

                    if (isIndia) {
                        new PremiumOfferStore(this).setOneLifetimeDiscount(Integer.parseInt("30"));
                    } else {
                        new PremiumOfferStore(this).setLifetimeDiscount(Integer.parseInt("30"));
                    }
                    break;
                case "50":
                    offerPending = true;
                    offerProducts[0] = !isIndia ? "com.fel.premium.lifetime" : "com.fel.one.premium.lifetime";
                    offerProducts[1] = "com.fel.premium.lifetime.50off";

                    if (isIndia) {
                        new PremiumOfferStore(this).setOneLifetimeDiscount(Integer.parseInt("50"));
                    } else {
                        new PremiumOfferStore(this).setLifetimeDiscount(Integer.parseInt("50"));
                    }
                    break;
            }
        }
    }

    /**
     * Result code 999 is forwarded to the launcher fragment when it is attached; other codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 999) {
            Fragment fragment = getSupportFragmentManager().j0("start_up_launcher_fragment_tag");
            if (fragment != null) {
                ((LauncherFragment) fragment).onResultReceived();
            }
        }
    }

    /**
     * getIdentifier returns 0 for a missing drawable. An exception counts as present, so the full
     * layout is used.
     */
    public final boolean hasLogoResource() {
        try {
            int logoId = getResources().getIdentifier("logo", "drawable", getPackageName());
            return logoId > 0;
        } catch (Exception e) {
            eg.g_2.a().d(e);
        }
        return true;
    }

    /**
     * Only ever sets tablet mode to true. On API 28+ with insets, a display cutout in landscape
     * decides; without insets, or below API 28, R.integer.tablete being 0 decides.
     */
    public final void markTabletLayout() {
        if (contextRef.get() != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
                if (insets != null) {
                    DisplayCutout cutout = v1_2.a(insets);
                    if (cutout != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        AppActions.setTabletMode(contextRef.get(), true);
                    }
                } else {
                    if (getResources().getInteger(R.integer.tablete) == 0) {
                        AppActions.setTabletMode(contextRef.get(), true);
                    }
                }
            } else {
                if (getResources().getInteger(R.integer.tablete) == 0) {
                    AppActions.setTabletMode(contextRef.get(), true);
                }
            }
        }
    }

    /**
     * Removes alphabet databases 0..99 and their sound folders. Any exception skips
     * markDbCleanupDone, so the whole pass repeats next launch.
     */
    public void clearOldDatabases(Context context) {
        if (AppActions.needsDbCleanup(context)) {
            int soundDirIndeck = 0;
            try {
                while (soundDirIndeck < 100) {

                    File alphabetBase = new File(context.getDatabasePath("A").getParent() + "/FEL_Alphabet_Android_" + soundDirIndeck + ".db");
                    File alphabetTempDb = new File(context.getDatabasePath("A").getParent() + "/FEL_Alphabet_Android_" + soundDirIndeck + ".db-journal");

                    if (alphabetTempDb.exists()) {
                        // The journal is removed before its database file.
                        alphabetTempDb.delete();
                    }

                    if (alphabetBase.exists()) {
                        alphabetBase.delete();
                    }

                    File soundDir = new File(context.getFilesDir().getAbsolutePath() + "/SoundsDirectory/Alphabet/" + soundDirIndeck);
                    if (soundDir.exists() && soundDir.isDirectory()) {
                        if (soundDir.listFiles().length > 0) {
                            // The folder is emptied first because File.delete fails on a non-empty
                            // directory.
                            for (File temp : soundDir.listFiles()) {
                                temp.delete();
                            }
                        }
                        soundDir.delete();
                    }

                    soundDirIndeck++;
                }

                ProgressStore progressStore = new ProgressStore(context);
                progressStore.clearAlphabetProgress();
                AppActions.markDbCleanupDone(context);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the "offer" and "url" extras act; "offer" opens a web page with the value as a query
     * parameter, "url" opens the value directly. Failures are logged.
     */
    public final void handleNotificationExtras(Intent intent, Context context) {
        try {
            if (intent != null && intent.getExtras() != null) {
                Set<String> notNullFields = intent.getExtras().keySet();
                for (String fieldName : notNullFields) {
                    switch (fieldName) {
                        case "offer":
                            AppActions.openUrlInBrowser(context, "https://www.languages.example/?" + fieldName + "=" + intent.getExtras().getString(fieldName));
                            break;
                        case "url":
                            String urlVal = intent.getExtras().getString(fieldName);
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlVal));
                            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            viewIntent.setComponent(null);
                            viewIntent.setSelector(null);
                            // NEW_TASK lets this start from any Context, not only an Activity.
                            context.startActivity(viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            eg.g_2.a().d(e);
        }
    }

    /**
     * Acts only for a launch with an action and isNotificationAction set: logs the open, cancels
     * the notification (id defaults to 0), and for daily reminders stores the preference state.
     */
    public final void handleNotificationIntent() {
        if (getIntent() != null && getIntent().getAction() != null) {
            boolean notificationAction = getIntent().getBooleanExtra("isNotificationAction", false);

            if (notificationAction) {
                String type = getIntent().getStringExtra("type");
                int value = getIntent().getIntExtra("id", -1);
                int notificationID = getIntent().getIntExtra("notificationID", 0);

                AnalyticsService analytics = new AnalyticsTracker();

                // The event is logged only when both type and id are present.
                if (type != null && value != -1) {
                    analytics.logEvent(SplashActivity.this, "appnotification_open  ", type + "_" + value, type.toLowerCase());
                }

                new StringBuilder("open intent: ").append(notificationID);
                eg.g_2.a().g("vooienrvlev", "open intent: " + notificationID);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.cancel(notificationID);
                }

                if (type != null && type.equalsIgnoreCase("DAILYREMINDER")) {

                    int temp = analytics.getInt(this, "expression");
                    analytics.putInt(SplashActivity.this, "expression_prefer", temp);
                    // daily_state 2 marks a reminder open; resolveOfferFromAction resets the keys
                    // only when daily_state is 1.
                    analytics.putInt(SplashActivity.this, "daily_state", 2);
                }
            }
        }
    }

}
