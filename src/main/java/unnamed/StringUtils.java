package unnamed;

import android.app.Activity;
import android.util.Log;

import java.util.List;

/**
 * Small string and logging helpers that the compiled code calls in place of string concatenation
 * and inlined loops.
 */
public class StringUtils {

    public static final String TAG = "FEL";

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder createBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder concatBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(Object first, Object second) {
        return new StringBuilder().append(first).append(second).toString();
    }

    public static String concat(Object first, Object second, Object third) {
        return new StringBuilder().append(first).append(second).append(third).toString();
    }

    /**
     * Adds value to list and returns count advanced by step; loops use it to pad a list until it
     * reaches a given size.
     */
    public static int appendAndCount(int value, List<Integer> list, int count, int step) {
        list.add(value);
        return count + step;
    }

    /**
     * Gives a category achievement level the target maxLevel * levelCount (every game type played
     * in each of the category's games) and the given progress, registers it with the manager and
     * returns the target.
     */
    public static int computeLevelTarget(int maxLevel, int levelCount, Achievement achievement, int progress,
                                         AchievementManager manager, Achievement.CategoryAchievement registered) {
        int target = maxLevel * levelCount;
        achievement.setProgress(progress, target);
        manager.addCategoryAchievement(registered);
        return target;
    }

    public static void debugLog(String message, Object value) {
        Log.d(TAG, message + value);
    }

    /** Reports input that is not supported and is skipped. */
    public static void report(String message, int value) {
        Log.w(TAG, message + value);
    }

    public static void warn(String message, Object value) {
        Log.w(TAG, message + value);
    }

    /**
     * Ends activity with resultCode, with the RTL-aware closing transition of transitionFrom
     * (the activity itself at every present call).
     */
    public static void finishWithResult(Activity activity, int resultCode, Activity transitionFrom) {
        activity.setResult(resultCode);
        activity.finish();
        AppUtils.overrideOpenTransition(transitionFrom);
    }
}
