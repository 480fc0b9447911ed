/*
 * Drives an overlay that highlights one view at a time on the main, search and game screens. The
 * static block defines each screen's steps, each keyed by a view tag and an integer order.
 * TutorialProgress keeps, per screen, a pending queue of orders, the set of orders already shown
 * and two flags, and persists the shown orders and one flag in SharedPreferences. queueTutorial
 * adds a step's order; showStep, called directly or through showWhenLaidOut, takes the queue head,
 * finds the tagged view, frames it in the TutorialLayout and records it as shown; advance,
 * onNextStep and hideTutorial decide whether another step follows or the overlay closes. The
 * activity and callback are held only through weak references.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.norvotix.base.ui.components.TutorialLayout;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class TutorialManager {

    public enum TutorialScreen {
        AT_MAIN,
        AT_GAME,
        AT_SEARCH
    }

    public interface TutorialCallback {
        void setTutorialActive(boolean active);
        void onTutorialHidden();
    }

    public enum ViewTag {
        VT_SETTINGS,
        VT_SPEECH_RECOGNITION,
        VT_AUTO_PLAY,
        VT_FAVORITE,
        VT_SEARCH_ITEM,
        VT_NEXT_GAME,
        VT_SHUFFLE,
        VT_HELP,
        VT_SEARCH,
        VT_SLOW_PLAY,
        VT_PLAY,
        VT_PHONEME,
        VT_SEARCH_SEARCH,
    }

    public enum ViewShape {
        VS_NONE,
        VS_ROUND_RECT,
        VS_CIRCLE,
        VS_RECT
    }

    /**
     * Filled in the static block; a screen missing here makes showStep return without showing
     * anything.
     */
    public static Map<TutorialScreen, List<TutorialStep>> stepsByScreen;

    public static List<TutorialStep> mainSteps = new ArrayList<>();
    public static List<TutorialStep> searchSteps;
    public static List<TutorialStep> gameSteps;
    /**
     * Tags listed in verticalInsetTags get their highlight rectangle enlarged on all four sides,
     * and those in horizontalInsetTags only on the left and right, by the tutorial_add_view_space
     * dimension.
     */
    public static Set<ViewTag> verticalInsetTags;
    public static Set<ViewTag> horizontalInsetTags;

    /**
     * The order value identifies a step in the queues and in the persisted shown set, so orders
     * must be unique within a screen; excluded steps are skipped when queues are built, and the
     * screen argument is not stored.
     */
    public static class TutorialStep {

        public final ViewTag tag;
        public final ViewShape shape;
        public final int textResId;
        public final int order;
        public final boolean excluded;

        public TutorialStep(ViewTag tag, ViewShape shape, TutorialScreen screen, int textResId, int order, boolean excluded) {
            this.tag = tag;
            this.shape = shape;
            this.textResId = textResId;
            this.order = order;
            this.excluded = excluded;
        }
    }

    /**
     * screenEnabled lives only in memory and starts true for every screen, while screenDone and
     * the shown sets are read from and written to the preferences.
     */
    public class TutorialProgress {

        public SharedPreferences prefs;
        public Map<TutorialScreen, Set<Integer>> shownTags;
        public Map<TutorialScreen, PriorityQueue<Integer>> pendingQueues;
        public Map<TutorialScreen, Boolean> screenEnabled;
        public Map<TutorialScreen, Boolean> screenDone;

        public TutorialProgress(SharedPreferences prefs) {

            this.prefs = prefs;

            // The queues must exist before the shown orders are removed from them below, and
            // shownTags must be created before loadShownTags fills it.
            loadQueues();

            shownTags = new HashMap<>(TutorialScreen.values().length);

            loadShownTags(TutorialManager.TutorialScreen.AT_MAIN);
            loadShownTags(TutorialManager.TutorialScreen.AT_SEARCH);
            loadShownTags(TutorialManager.TutorialScreen.AT_GAME);

            for(int i = 0; i < TutorialScreen.values().length; ++i) {
                TutorialScreen screen = TutorialScreen.values()[i];
                Set<Integer> tags = shownTags.get(screen);
                PriorityQueue<Integer> queue = pendingQueues.get(screen);
                if(tags == null || queue == null) {
                    Log.e("TT", "invalid maped data");
                    continue;
                }
                // Orders shown in an earlier run are removed so a persisted step is not offered
                // again.
                for(int tag : tags) {
                    queue.remove(tag);
                }
            }

            screenDone = new HashMap<>(TutorialScreen.values().length);

            loadScreenDone(TutorialScreen.AT_MAIN);
            loadScreenDone(TutorialScreen.AT_SEARCH);
            loadScreenDone(TutorialScreen.AT_GAME);

            screenEnabled = new HashMap<>(TutorialScreen.values().length);
            for(int i = 0; i < TutorialScreen.values().length; ++i) {
                TutorialScreen screen = TutorialScreen.values()[i];
                screenEnabled.put(screen, true);
            }
        }

        /**
         * Clears and saves every shown set, sets each screen's done flag to true, then rebuilds
         * the queues from the step tables and saves the flags.
         */
        public void resetProgress() {
            for(int i = 0; i < TutorialScreen.values().length; ++i) {
                TutorialScreen screen = TutorialScreen.values()[i];
                Set<Integer> tags = shownTags.get(screen);
                if(tags == null) {
                    continue;
                }
                tags.clear();
                saveShownTags(screen);
                screenDone.put(screen, true);
            }

            loadQueues();
            saveScreenDone();
        }

        /**
         * True while screenEnabled is set; once showStep clears it, the screen still shows if its
         * done flag is true or the queue head is negative. Both maps hold all three screens after
         * construction, which the unboxing here needs.
         */
        public final boolean shouldShow(TutorialScreen screen) {

            boolean ret = screenEnabled.get(screen);

            if(!ret) {
                ret = screenDone.get(screen) || hasSkipStep(screen);
            }

            return ret;
        }

        public boolean hasSkipStep(TutorialManager.TutorialScreen screen) {
            PriorityQueue<Integer> queue = pendingQueues.get(screen);
            // Checks the element the queue's comparator places at the head; a missing or empty
            // queue gives false.
            return queue != null && !queue.isEmpty() && queue.peek() < 0;
        }

        public boolean isScreenDone(TutorialScreen screen) {
            return screenDone.get(screen);
        }

        public final void loadScreenDone(TutorialScreen screen) {
            // Keys come from the enum ordinal, e.g. "TVR_0" for AT_MAIN, so reordering
            // TutorialScreen would read another screen's saved flags; a missing key reads as
            // false.
            String screenDoneTag = StringUtils.createBuilder("TVR_").append(screen.ordinal()).toString();

            boolean done = prefs.getBoolean(screenDoneTag, false);
            screenDone.put(screen, done);
        }

        public final void loadShownTags(TutorialScreen screen) {

            String key = StringUtils.createBuilder("TVI_").append(screen.ordinal()).toString();
            // The value holds orders joined by ";", e.g. "1;-2;3" becomes {1, -2, 3}; an empty or
            // missing value gives an empty set, and a piece that is not an integer throws
            // NumberFormatException.
            String shownTagsStr = prefs.getString(key, "");
            Set<Integer> tags = new HashSet<>();

            if(shownTagsStr != null && !shownTagsStr.isEmpty()) {
                String[] items = shownTagsStr.split(";");

                for (String item : items) {
                    tags.add(Integer.valueOf(item));
                }
            }

            shownTags.put(screen, tags);
        }

        public final void loadQueues() {

            pendingQueues = new HashMap<>(TutorialScreen.values().length);

            // All queues are replaced, and one comparator built with this progress object is
            // shared by the three of them.
            PriorityComparator comparator = new PriorityComparator(this);

            buildQueue(mainSteps, TutorialScreen.AT_MAIN, comparator);
            buildQueue(searchSteps, TutorialScreen.AT_SEARCH, comparator);
            buildQueue(gameSteps, TutorialScreen.AT_GAME, comparator);
        }

        public final void buildQueue(List<TutorialStep> steps, TutorialScreen screen, Comparator<Integer> comparator) {

            // PriorityQueue rejects an initial capacity below 1, so each step list must be
            // non-empty. Every step in the current tables is excluded, so the queues start empty
            // and receive orders through queueTutorial.
            PriorityQueue<Integer> queue = new PriorityQueue<>(steps.size(), comparator);

            for(int i = 0; i < steps.size(); ++i) {
                if(steps.get(i).excluded) {
                    continue;
                }
                queue.add(steps.get(i).order);
            }

            pendingQueues.put(screen, queue);
        }

        public final void saveShownTags(TutorialScreen screen) {
            String tag = StringUtils.createBuilder("TVI_").append(screen.ordinal()).toString();
            Set<Integer> set = shownTags.get(screen);
            String data = "";

            if(set != null && !set.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                // Order within the saved string does not matter, because loadShownTags reads it
                // back into a set.
                Integer[] tags = set.toArray(new Integer[set.size()]);

                String separator = "";
                for(Integer i : tags) {
                    builder.append(separator);
                    builder.append(Integer.toString(i));
                    separator = ";";
                }

                data = builder.toString();
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(tag, data);

            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }

        public final void saveScreenDone() {
            SharedPreferences.Editor editor = prefs.edit();

            for(int i = 0; i < TutorialScreen.values().length; ++i) {
                TutorialScreen screen = TutorialScreen.values()[i];

                editor.putBoolean(
                      StringUtils.createBuilder("TVR_").append(screen.ordinal()).toString(),
                      screenDone.get(screen));
            }

            editor.apply();
        }
    }

    public WeakReference<Activity> activityRef;
    public TutorialScreen screen;
    public WeakReference<TutorialCallback> callbackRef;

    public TutorialStep currentStep;
    public TutorialProgress progress;

    public TutorialManager(Context context) {
        // The private file "TutorialPreferences" holds all persisted progress, and
        // TutorialProgress reads it right away.
        SharedPreferences sharedPreferences = context.getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE);
        currentStep = null;

        progress = new TutorialProgress(sharedPreferences);
    }

    /**
     * Queues the order of the first step on that screen with the given tag, unless that order is
     * already pending or has been shown; an unknown tag changes nothing.
     */
    public void queueTutorial(Activity activity, TutorialScreen screen, ViewTag tag) {
        List<TutorialStep> steps = stepsByScreen.get(screen);
        TutorialStep found = null;

        if(steps != null && !steps.isEmpty()) {
            for(TutorialStep step : steps) {
                if(step.tag.equals(tag)) {
                    found = step;
                    break;
                }
            }
        }

        if(found != null) {
            PriorityQueue<Integer> queue = progress.pendingQueues.get(screen);
            Set<Integer> tags = progress.shownTags.get(screen);

            if(queue.contains(found.order) || tags.contains(found.order)) {
                return;
            }
            queue.add(found.order);
        }
    }

    public void showStep(Activity activity, TutorialScreen screen, TutorialCallback callback) {

        activityRef = new WeakReference<>(activity);
        this.screen = screen;
        callbackRef = new WeakReference<>(callback);

        // nothing to show for a screen without steps
        List<TutorialStep> screenSteps = stepsByScreen.get(screen);
        if(screenSteps == null ) {
            return;
        }

        View layout = activity.findViewById(R.id.layout_tutorial);
        if(layout == null) {
            return;
        }

        // check if this step is first. if is, find appropriate first tag.
        boolean first = false;

        // A null currentStep means no step is running, so one is taken from the queue head. The
        // removed order is matched back to its step by a linear search, and screenEnabled is
        // cleared so later calls depend on shouldShow's other two conditions.
        if(currentStep == null) {
            if(progress.shouldShow(screen)) {
                PriorityQueue<Integer> queue = progress.pendingQueues.get(screen);
                if(queue != null && !queue.isEmpty()) {
                    int id = queue.remove();
                    List<TutorialStep> list = stepsByScreen.get(screen);

                    currentStep = null;

                    for(TutorialStep step : list) {
                        if(step.order == id) {
                            currentStep = step;
                            break;
                        }
                    }

                    progress.screenEnabled.put(screen, false);
                }
            }

            first = true;
        }

        // Reached when nothing was queued, shouldShow was false, or the removed order matched no
        // step.
        if(currentStep == null) {
            hideTutorial();
            return;
        }

        View contentLayout = activity.findViewById(android.R.id.content);

        View mainView = null;
        List<View> views = AppUtils.findTutorialViews((ViewGroup)(contentLayout), currentStep.tag);
        // Only the first view with the tag is highlighted; extra matches are only logged.
        if(views.size() >= 1) {

            if(views.size() > 1) {
                StringUtils.debugLog("fvbt >> more than one view with tag ", currentStep.tag);
            }
            mainView = views.get(0);
        }

        // A view that is hidden, or whose ancestors are hidden or detached, cannot be framed, so
        // the overlay is closed instead.
        if(mainView != null && !mainView.isShown()) {
            mainView = null;
        }

        if(mainView == null || currentStep == null) {
            hideTutorial();
            return;
        }

        // tell the caller a tutorial step is showing
        callback.setTutorialActive(true);

        layout.bringToFront();
        TutorialLayout tl = (TutorialLayout) layout;

        // The animation state is reset only for the first step shown after a stop, so steps that
        // follow one another keep the running animation.
        if(first) {
            tl.resetAnimationState();
        }

        View clickView = tl.findViewById(R.id.tutorial_click_view);
        Rect rect = AppUtils.getRelativeBounds(mainView, contentLayout);

        // Negative insets grow the rectangle: with a 10 px dimension, a 100x40 target becomes
        // 120x60 for a tag in the first set, or 120x40 for the tag in the second.
        if(verticalInsetTags.contains(currentStep.tag)) {
            int inset = -activity.getResources().getDimensionPixelSize(R.dimen.tutorial_add_view_space);
            rect.inset(inset, inset);
        }
        else if(horizontalInsetTags.contains(currentStep.tag)) {
            int inset = -activity.getResources().getDimensionPixelSize(R.dimen.tutorial_add_view_space);
            rect.inset(inset, 0);
        }

        tl.setTarget(rect, currentStep.shape, clickView);

        View textLayout = activity.findViewById(R.id.tutorial_text_layout);
        tl.setTextLayout(textLayout);

        final TutorialStep stepInfo = currentStep;
        final TextView tv = tl.findViewById(R.id.tv_tutorial);
        final Button mb = tl.findViewById(R.id.mb_tutorial);

        tv.setText(stepInfo.textResId);

        // The button and the overlay background share one listener, so a tap on either one
        // advances the same way.
        TutorialClickListener clickListener = new TutorialClickListener(this, tl);

        mb.setOnClickListener(clickListener);
        tl.setOnClickListener(clickListener);

        layout.setVisibility(View.VISIBLE);

        // mark this step as shown.
        TutorialProgress state = progress;
        TutorialStep step = stepInfo;

        Set<Integer> shown = state.shownTags.get(screen);
        shown.add(step.order);

        state.saveShownTags(screen);

        List<TutorialStep> loaded = stepsByScreen.get(screen);

        // When the number of shown orders reaches the screen's step count, the done flag is saved
        // as false, after which advance hides the overlay instead of moving on; on the game screen
        // this happens at the eighth shown step.
        if (loaded.size() == shown.size()) {
            state.screenDone.put(screen, false);
            state.saveScreenDone();
        }

        // Tap handling on the click view is attached last and receives the highlighted view.
        clickView.setOnClickListener(new ConditionalClickListener(this, mainView));
    }

    /**
     * If the overlay already has a width it shows at once; otherwise a LayoutListener is
     * registered and a layout requested so the step appears after layout. A dead observer reports
     * the tutorial as hidden instead.
     */
    public void showWhenLaidOut(final Activity activity, TutorialScreen screen, final TutorialCallback callback) {

        if(activity == null || callback == null) {
            return;
        }

        final View layout = activity.findViewById(R.id.layout_tutorial);
        final ViewTreeObserver observer = layout.getViewTreeObserver();

        if(layout.getWidth() > 0) {
            showStep(activity, screen, callback);
            return;
        }

        if(observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new LayoutListener(this, layout, activity, screen, callback));
            layout.requestLayout();
        }
        else {
            callback.onTutorialHidden();
        }
    }

    /**
     * Writes screenEnabled rather than the persisted flag; passing true makes shouldShow pass
     * regardless of the queue head and the done flag.
     */
    public void setScreenDone(TutorialScreen screen, boolean val) {
        progress.screenEnabled.put(screen, val);
    }

    public boolean hasPending(TutorialScreen screen) {
        boolean ret = false;

        if(progress.shouldShow(screen)) {
            PriorityQueue<Integer> queue = progress.pendingQueues.get(screen);
            ret = queue != null && !queue.isEmpty();
        }

        return ret;
    }

    /**
     * When the screen's done flag is false the overlay is hidden and true is returned; otherwise
     * onNextStep decides what happens and false is returned.
     */
    public static boolean advance(TutorialManager tutorialManager) {
        boolean nextStepWillShow=false;
        if(!tutorialManager.progress.isScreenDone(tutorialManager.screen)) {
            nextStepWillShow = true;
            tutorialManager.hideTutorial();
        } else {
            tutorialManager.onNextStep();
        }
        return nextStepWillShow;
    }

    /**
     * currentStep is cleared first so the next showStep starts again from the queue, even when the
     * activity is gone.
     */
    public final void hideTutorial() {
        currentStep = null;
        final Activity activity = activityRef.get();
        if(activity == null) {
            return;
        }

        View layout = activity.findViewById(R.id.layout_tutorial);
        if(layout == null) {
            return;
        }

        layout.setVisibility(View.GONE);

        if(callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().setTutorialActive(false);
            callbackRef.get().onTutorialHidden();
        }
    }

    /**
     * If the done flag is true or the queue head is negative, the next step is posted through a
     * new Handler on the calling thread's Looper, so it runs after the current event finishes;
     * otherwise the overlay closes. The calling thread must have a Looper.
     */
    public void onNextStep() {

        if (progress.screenDone.get(screen) || progress.hasSkipStep(screen)) {
            currentStep = null;
            new Handler().post(new ShowTutorialTask(this));
        }
        else hideTutorial();
    }

    static {
        // Order values double as step identifiers, and a negative order at the queue head makes
        // hasSkipStep true.
        mainSteps.add(new TutorialStep(ViewTag.VT_SETTINGS, ViewShape.VS_CIRCLE, TutorialScreen.AT_MAIN, R.string.tutorial_sett, 1, true));
        mainSteps.add(new TutorialStep(ViewTag.VT_SHUFFLE, ViewShape.VS_CIRCLE, TutorialScreen.AT_MAIN, R.string.tutorial_shuffle, -1, true));
        mainSteps.add(new TutorialStep(ViewTag.VT_SEARCH, ViewShape.VS_CIRCLE, TutorialScreen.AT_MAIN, R.string.tutorial_search,2, true));

        searchSteps = new ArrayList<>();
        searchSteps.add(new TutorialStep(ViewTag.VT_SEARCH_SEARCH, ViewShape.VS_ROUND_RECT, TutorialScreen.AT_SEARCH, R.string.tutorial_search_search, -2, true));
        searchSteps.add(new TutorialStep(ViewTag.VT_SEARCH_ITEM, ViewShape.VS_ROUND_RECT, TutorialScreen.AT_SEARCH, R.string.tutorial_si, -1, true));

        gameSteps = new ArrayList<>();
        gameSteps.add(new TutorialStep(ViewTag.VT_SPEECH_RECOGNITION, ViewShape.VS_CIRCLE, TutorialScreen.AT_GAME, R.string.tutorial_sr, 1, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_NEXT_GAME, ViewShape.VS_CIRCLE, TutorialScreen.AT_GAME, R.string.tutorial_ng, -1, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_PLAY, ViewShape.VS_CIRCLE, TutorialScreen.AT_GAME, R.string.tutorial_play, -2, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_AUTO_PLAY, ViewShape.VS_CIRCLE, TutorialScreen.AT_GAME, R.string.tutorial_ap, 2, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_PHONEME, ViewShape.VS_ROUND_RECT, TutorialScreen.AT_GAME, R.string.tutorial_ph, 3, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_FAVORITE, ViewShape.VS_CIRCLE, TutorialScreen.AT_GAME, R.string.tutorial_fav, 4, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_SLOW_PLAY, ViewShape.VS_CIRCLE, TutorialScreen.AT_GAME, R.string.tutorial_slow, -3, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_HELP, ViewShape.VS_CIRCLE, TutorialScreen.AT_GAME, R.string.tutorial_help, -4, true));

        stepsByScreen = new HashMap<>();

        stepsByScreen.put(TutorialScreen.AT_MAIN, mainSteps);
        stepsByScreen.put(TutorialScreen.AT_SEARCH, searchSteps);
        stepsByScreen.put(TutorialScreen.AT_GAME, gameSteps);

        // Only the tags added to these two sets get an enlarged highlight; all other tags are
        // framed at their exact bounds.
        verticalInsetTags = new HashSet<>();
        verticalInsetTags.add(ViewTag.VT_SHUFFLE);
        verticalInsetTags.add(ViewTag.VT_AUTO_PLAY);
        verticalInsetTags.add(ViewTag.VT_SEARCH);
        verticalInsetTags.add(ViewTag.VT_SETTINGS);
        verticalInsetTags.add(ViewTag.VT_SPEECH_RECOGNITION);

        horizontalInsetTags = new HashSet<>();
        horizontalInsetTags.add(ViewTag.VT_PHONEME);
    }
}
