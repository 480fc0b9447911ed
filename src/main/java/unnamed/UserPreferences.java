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

    public boolean isTrial() {
        return prefs.getBoolean("trial", false);
    }

    public int getDailyLimit() {
        return prefs.getInt("pref_daily_limit", 0);
    }

    /** Set when a promo code unlocked the levels. */
    public boolean isBonusUnlocked() {
        return prefs.getBoolean("ulu", false);
    }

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
}
