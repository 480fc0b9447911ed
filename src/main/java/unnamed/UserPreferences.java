package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings and state, kept in the app's default SharedPreferences. Each getter reads
 * one key and each setter writes it.
 */
public class UserPreferences {

    public final SharedPreferences prefs;

    public UserPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        gameLaunches = prefs.getInt("game_launches", 0);
        permissionDialogShown = prefs.getBoolean("oa_perm_dialog", false);
    }

    /**
     * The levels whose words go into the lessons; only beginner is on until the user picks.
     */
    public boolean isBeginnerLevelSelected() {
        return prefs.getBoolean("pref_level_1_selected", true);
    }

    public boolean isIntermediateLevelSelected() {
        return prefs.getBoolean("pref_level_2_selected", false);
    }

    public boolean isAdvancedLevelSelected() {
        return prefs.getBoolean("pref_level_3_selected", false);
    }

    /** The level the app is at now, 1 to 3. */
    public void setSelectedLevel(int level) {
        prefs.edit().putInt("pref_current_level", level).apply();
    }

    public int getCurrentLevel() {
        return prefs.getInt("pref_current_level", 1);
    }

    /** The user's own language code, or null until one is chosen. */
    public String getNativeLanguage() {
        return prefs.getString("pref_native_language", null);
    }

    /** Set in the settings' child mode; ads are then requested for children. */
    public boolean isChildDirected() {
        return prefs.getBoolean("pref_child_directed", false);
    }

    public boolean isFacebookLiked() {
        return prefs.getBoolean("pref_facebook_liked", false);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean("pref_sound", true);
    }

    /**
     * In-memory copies that Notifications (and MainActivity) keep beside the keys
     * "notificationCount", "notificationOptout", "notificationStats", "lnt" and "lnu";
     * Notifications loads each from its key while it is still empty.
     */
    public int notificationCount;
    public boolean notificationOptOut;
    public String notificationStats;
    public long lastNotificationTime;
    public long lastUsageTime;

    /** Word notifications are on until the settings turn them off or the 14th has been sent. */
    public boolean isNotificationOptedOut() {
        return prefs.getBoolean("notificationOptout", false);
    }

    public void setNotificationOptOut(boolean optOut) {
        notificationOptOut = optOut;
        prefs.edit().putBoolean("notificationOptout", optOut).apply();
    }

    /** When the first word notification was sent, or 0 before that. */
    public long getLastNotificationTime() {
        return prefs.getLong("lnt", 0);
    }

    /** Whether the user was signed in to the games service when last asked. */
    public boolean isGamesSignedIn() {
        return prefs.getBoolean("pref_games_signed_in", false);
    }

    public void setGamesSignedIn(boolean signedIn) {
        prefs.edit().putBoolean("pref_games_signed_in", signedIn).apply();
    }

    /** How the user signed in, for support reports; "none" when not signed in. */
    public String getLoginType() {
        return prefs.getString("pref_login_type", "none");
    }

    /** How many games were started; MainActivity.startGame counts them under "game_launches". */
    public int getPlayCount() {
        return prefs.getInt("game_launches", 0);
    }

    /** True once the billing service reported the premium purchase. */
    public boolean isPremium() {
        return AppComponents.getInstance().purchaseState.premiumStatus == PurchaseState.PremiumStatus.IPS_PURCHASED;
    }

    /** Set when the user has completed the course; no present code writes it yet. */
    public boolean isCompleted() {
        return prefs.getBoolean("pref_completed", false);
    }

    /** The size of a review session: 1, 2 or 3 for 50, 75 or 100 words. */
    public int getSessionSize() {
        return prefs.getInt("pref_session_size", 1);
    }

    /** Purchases and unlocks, as the store and the promo codes record them; all off until then. */
    public boolean isIntermediatePurchased() {
        return prefs.getBoolean("pref_intermediate_purchased", false);
    }

    public boolean isAdvancedPurchased() {
        return prefs.getBoolean("pref_advanced_purchased", false);
    }

    public void setIntermediatePurchased(boolean purchased) {
        prefs.edit().putBoolean("pref_intermediate_purchased", purchased).apply();
    }

    public void setAdvancedPurchased(boolean purchased) {
        prefs.edit().putBoolean("pref_advanced_purchased", purchased).apply();
    }

    /** A running trial: days left of it. "trial" only tells the promo that one was ever started. */
    public boolean isTrial() {
        return getTrialDaysLeft() > 0;
    }

    public int getDailyLimit() {
        return prefs.getInt("pref_daily_limit", 0);
    }

    /** Set when a promo code unlocked the levels. */
    public boolean isBonusUnlocked() {
        return prefs.getBoolean("ulu", false);
    }

    /** The in-memory copy of "ulu", which SearchActivity writes with it after a promo code. */
    public boolean unlockLevelsUsed;

    public int getBonusCount() {
        return prefs.getInt("pref_bonus_count", 0);
    }

    /** Every getter reads the preferences afresh, so there is nothing cached to reload. */
    public void refresh() {
    }

    /** Stores the user's own language code, which getNativeLanguage reads. */
    public void setLanguageCode(String code) {
        prefs.edit().putString("pref_native_language", code).apply();
    }

    /**
     * A language message still to be shown at the start (PhaseOneLSActivity shows the language
     * dialog while it is not empty), and whether it was shown in this process.
     */
    public String lastMessage = "";
    public boolean notified;
    /** Set when the user confirmed a language in the language dialog. */
    public boolean languageChosen;
    /** Whether the intro video was watched; PhaseTwoLSActivity reads it from "ivid". */
    public boolean premiumChecked;

    public void setBeginnerLevelSelected(boolean selected) {
        prefs.edit().putBoolean("pref_level_1_selected", selected).apply();
    }

    public void setIntermediateLevelSelected(boolean selected) {
        prefs.edit().putBoolean("pref_level_2_selected", selected).apply();
    }

    public void setAdvancedLevelSelected(boolean selected) {
        prefs.edit().putBoolean("pref_level_3_selected", selected).apply();
    }

    /** The level whose packs the start downloads and opens first, 1 to 3. */
    public int getDifficulty() {
        return prefs.getInt("pref_difficulty", 1);
    }

    public void setDifficulty(int level) {
        prefs.edit().putInt("pref_difficulty", level).apply();
    }

    /** Drops the current level, so that AppUtils.updateStatus sets it again from the selection. */
    public void resetDownloadedLevel() {
        prefs.edit().remove("pref_current_level").apply();
    }

    /** Set by the "don't show again" box of the vocabulary game's own ad page. */
    public boolean isOwnAdHidden() {
        return prefs.getBoolean("pref_own_ad_hidden", false);
    }

    public void setOwnAdHidden(boolean hidden) {
        prefs.edit().putBoolean("pref_own_ad_hidden", hidden).apply();
    }

    /** How often the vocabulary game showed the sound button hint. */
    public int getButtonHintCount() {
        return prefs.getInt("pref_button_hint_count", 0);
    }

    public void increaseButtonHintCount() {
        prefs.edit().putInt("pref_button_hint_count", getButtonHintCount() + 1).apply();
    }

    /** Whether auto-play waits for the length of each word's sound instead of a fixed delay. */
    public boolean isSoundLengthEnabled() {
        return prefs.getBoolean("pref_sound_length", false);
    }

    /** Any purchase of the store: all levels, the intermediate or advanced level, or ad removal. */
    public boolean hasAnyPurchase() {
        PurchaseState purchases = AppComponents.getInstance().purchaseState;
        return purchases.isPremiumPurchased() || purchases.isAdsRemoved() || isIntermediatePurchased() || isAdvancedPurchased();
    }

    /** Set when a promo code removed the ads; no consent for ads is asked after that. */
    public boolean isAcceptedRules() {
        return prefs.getBoolean("pref_accepted_rules", false);
    }

    public void setAcceptedRules(boolean accepted) {
        prefs.edit().putBoolean("pref_accepted_rules", accepted).apply();
    }

    public void setSound(boolean enabled) {
        prefs.edit().putBoolean("pref_sound", enabled).apply();
    }

    public void setChildDirected(boolean childDirected) {
        prefs.edit().putBoolean("pref_child_directed", childDirected).apply();
    }

    /** Whether the settings' phoneme switch is on, which the settings store under "usePhonemes". */
    public boolean usePhonemes;

    /** The "prevDiff" flag, true until MainActivity clears it. */
    public boolean isPreviousDifficulty() {
        return prefs.getBoolean("prevDiff", true);
    }

    /**
     * In-memory copies kept by MainActivity beside their keys: the "prevDiff" flag and "likep" are
     * reread while true, "trial" while false, and likePoints ("likeMsg") while 0.
     */
    public boolean previousDifficulty = true;
    public int likePoints;
    public boolean hintSeenFlag;
    public boolean likePromptChecked = true;
    /** Games started ("game_launches") and whether the permission dialog was shown ("oa_perm_dialog"). */
    public int gameLaunches;
    public boolean permissionDialogShown;

    /** How many times the app was started; MainActivity counts them under "user_session_number". */
    public int getSessionNumber() {
        return prefs.getInt("user_session_number", 0);
    }

    /** How often the like prompt was tried, and when last. */
    public int getLikeAttempts() {
        return prefs.getInt("like_attempts", 0);
    }

    public void incrementLikeAttempts() {
        prefs.edit().putInt("like_attempts", getLikeAttempts() + 1).apply();
    }

    public void setLikeAttemptTime(long time) {
        prefs.edit().putLong("like_attempt_time", time).apply();
    }

    /** When the app was first started: the first call stores the current time. */
    public long getFirstApplicationStart() {
        long time = prefs.getLong("first_start", 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            prefs.edit().putLong("first_start", time).apply();
        }
        return time;
    }

    /** The rate prompts shown so far ("user_session_try"). */
    public void incrementFailedRateTries() {
        prefs.edit().putInt("user_session_try", prefs.getInt("user_session_try", 0) + 1).apply();
    }

    /** Set by the store when a subscription was bought; none is sold on this build. */
    public boolean isSubscribed() {
        return prefs.getBoolean("pref_subscribed", false);
    }

    /** Signed in to an account of the app's own, for support reports ("none" otherwise). */
    public boolean isUserLoggedIn() {
        return !"none".equals(getLoginType());
    }

    /** A level bought in the store: all of them with premium, level 1 never needs buying. */
    public boolean isLevelPurchased(int level) {
        return isPremium() || (level == 2 && isIntermediatePurchased()) || (level == 3 && isAdvancedPurchased());
    }

    /**
     * Days left of the free trial of the intermediate level (given for a like) and of ad-free
     * use; each ends at a stored time, and a part of a day counts as a day.
     */
    public int getTrialDaysLeft() {
        return daysUntil(prefs.getLong("trial_end", 0));
    }

    public void addTrialDays(int days) {
        long end = Math.max(System.currentTimeMillis(), prefs.getLong("trial_end", 0)) + days * 86400000L;
        prefs.edit().putLong("trial_end", end).apply();
    }

    /** No ads: the ads were bought away, or ad-free days are left. */
    public boolean isAdFree() {
        return AppComponents.getInstance().purchaseState.isAdsRemoved() || getAdFreeDaysLeft() > 0;
    }

    public int getAdFreeDaysLeft() {
        return daysUntil(prefs.getLong("ad_free_end", 0));
    }

    public static int daysUntil(long end) {
        long left = end - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 86400000L - 1) / 86400000L);
    }

    /** Asks MainActivity to open the store once when it next shows. */
    public void setShouldShowStore(boolean show) {
        prefs.edit().putBoolean("pref_should_show_store", show).apply();
    }

    /** Once per install, before the first game: reported to analytics. */
    public void onFirstGameLaunch() {
        AnalyticsTracker tracker = AppUtils.analyticsTracker;
        if (tracker != null) {
            AnalyticsEventBuilder event = new AnalyticsEventBuilder();
            event.set("&ec", "user-progress");
            event.set("&ea", "uprog-first-game");
            tracker.send(event.build());
        }
    }
}
