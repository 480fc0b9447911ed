/*
 * Screen fragment that hosts three ItemStripFragment children, one per CategoryLoader2.ImageLevel,
 * in fixed frames, plus a floating play button, a thumb animation view and a landscape overlay.
 * Children are created lazily by showFragments through getOrCreateFragment and cached in the
 * fragments map. If they are needed while the fragment is not resumed, pendingShow defers creation
 * to onResume. Selection changes reported through updateShuffle move the lower strips and switch
 * the button between play and random modes, and handleClick acts on the current mode. fabVisible
 * and delayAnimation survive recreation through the saved instance state.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CategoryPlayFragment extends Fragment implements ItemStripFragment.ItemStripHost {
    /**
     * Child strips keyed by level. This is null until showFragments runs, then getOrCreateFragment
     * fills it entry by entry.
     */
    public Map<CategoryLoader2.ImageLevel, ItemStripFragment> fragments;
    public ImageButton playButton;
    public ImageView thumbView;
    /**
     * Button listener that holds only a weak reference back to this fragment. onDestroy clears
     * that reference, so later clicks do nothing.
     */
    public ClickListener clickHandler;
    /**
     * True between onResume and onPause. refreshFragments uses it to choose between creating
     * children now and setting pendingShow.
     */
    public boolean resumed;
    /**
     * Requests child creation on the next onResume. It is stored under the "cons" key across
     * recreation.
     */
    public boolean pendingShow;
    /**
     * Host context as Listener, set in onAttach. It is null before the first attach.
     */
    public WeakReference<Listener> listener;

    /**
     * Copied from the app-wide category loader when one exists. While it is null, showFragments
     * creates no children.
     */
    public CategoryLoader2.CategoryImageLoader category;

    /**
     * Whether the play button is shown. showFab animates only while this is false, and creating a
     * child resets it, so the button animates in again.
     */
    public boolean fabVisible;
    /**
     * When true, the next onResume posts its delayed task after 5000 ms instead of at once. It is
     * set on first creation and after a play click.
     */
    public boolean delayAnimation;

    public View overlayView;

    public interface Listener {
        void onAttached(CategoryPlayFragment playFragment);

        void onQueueChanged(SnapshotEntry l2SnapshotEntry, SnapshotEntry l3SnapshotEntry);
    }

    /**
     * Forwards clicks to handleClick while the fragment is still reachable through the weak
     * reference.
     */
    private static final class ClickListener implements View.OnClickListener {
        public final WeakReference<CategoryPlayFragment> target;

        public ClickListener(CategoryPlayFragment fragment) {
            target = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
            if (target.get() != null) {
                target.get().handleClick(v);
            }
        }
    }

    /**
     * Static route to handleClick that uses a strong reference and skips the reachability check in
     * ClickListener.
     */
    public static void dispatchClick(CategoryPlayFragment fragment, View view) {
        fragment.handleClick(view);
    }

    public static WeakReference<Listener> getListenerRef(CategoryPlayFragment fragment) {
        return fragment.listener;
    }

    /**
     * With all three strips present, animate applies pending positions: L2 only when L1's call
     * returns false, L3 always, then L3 is refreshed. Without animation, the stored level is
     * pushed into every strip through applyDepth. If any strip is missing, children are created
     * now when resumed, otherwise deferred to onResume.
     */
    public void refreshFragments(boolean animate) {
        // Re-read on every call so that category follows whatever loader the app holds now.
        CategoryLoader2 categoryLoader = AppComponents.getInstance().loaders.categoryLoader;
        if (categoryLoader != null) {
            this.category = categoryLoader.loader;
        }

        boolean missing = true;

        if (fragments != null) {
            ItemStripFragment f1, f2, f3;
            f1 = fragments.get(CategoryLoader2.ImageLevel.IS_L1);
            f2 = fragments.get(CategoryLoader2.ImageLevel.IS_L2);
            f3 = fragments.get(CategoryLoader2.ImageLevel.IS_L3);

            // A map with only some levels counts as missing. showFragments then fills only the
            // gaps, because getOrCreateFragment returns existing entries.
            if (f1 != null && f2 != null && f3 != null) {
                if (animate) {
                    if (!f1.applyPendingPosition()) {
                        f2.applyPendingPosition();
                    }
                    f3.applyPendingPosition();
                    f3.refreshItems();
                }
                else {
                    int level = AppComponents.getInstance().preferences.getCurrentLevel();
                    applyDepth(f1, level);
                    applyDepth(f2, level);
                    applyDepth(f3, level);
                }

                missing = false;
            }
        }

        if (missing) {
            if (resumed) {
                showFragments(true);
            }
            else {
                pendingShow = true;
            }
        }

        // hide overlay on landscape if needed
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (AppUtils.isLandscape(getActivity())) {
                // Only hides the overlay and never shows it again. It applies the same
                // premium-or-completed rule as onCreateView.
                if (overlayView != null && overlayView.getVisibility() != View.GONE) {
                    if (AppComponents.getInstance().preferences.isCompleted() || AppComponents.getInstance().preferences.isPremium()) {
                        overlayView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Listener, or this cast throws ClassCastException. The host is
        // told at once so it can keep a reference to this fragment.
        listener = new WeakReference<>((Listener) context);
        listener.get().onAttached(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before showFragments below, since children are only created once category is set.
        CategoryLoader2 categoryLoader = AppComponents.getInstance().loaders.categoryLoader;
        if (categoryLoader != null) {
            this.category = categoryLoader.loader;
        }

        // On recreation the child FragmentManager restores the strips, and getOrCreateFragment
        // finds them by frame id instead of adding new ones.
        if (savedInstanceState != null) {
            pendingShow = savedInstanceState.getBoolean("cons");
            fabVisible = savedInstanceState.getBoolean("rp_anim");
            delayAnimation = savedInstanceState.getBoolean("delay_anim", false);
        }
        else {
            pendingShow = false;
            // Arguments must be set on first creation. No view exists yet, so the showFab call
            // inside showFragments finds playButton null and does nothing; onResume shows the
            // button later.
            if (getArguments().getBoolean("showFr", true)) {
                showFragments(getArguments().getBoolean("animate"));
            }
            fabVisible = false;
            delayAnimation = true;
        }
        this.resumed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle ignored) {
        CategoryLoader2.CategoryImageLoader category = this.category;

        final View view;
        view = inflater.inflate(R.layout.fragment_category_is, container, false);

        clickHandler = new ClickListener(this);

        playButton = (ImageButton) view.findViewById(R.id.fab);
        thumbView = (ImageView) view.findViewById(R.id.iv_play_thump);

        thumbView.setVisibility(View.GONE);

        playButton.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_SHUFFLE);
        playButton.setOnClickListener(this.clickHandler);

        // The button id encodes the mode: 1 means play (IS_L2 and IS_L3 both checked), 2 means
        // random pick. handleClick, showFab and updateShuffle branch on this id. After setId, the
        // view can no longer be found by R.id.fab.
        boolean playAll = AppComponents.getInstance().selections.isChecked(CategoryLoader2.ImageLevel.IS_L2) && AppComponents.getInstance().selections.isChecked(CategoryLoader2.ImageLevel.IS_L3);
        playButton.setImageResource(playAll ? R.drawable.play_rnd_btn_10 : R.drawable.play_rnd_btn_00);
        playButton.setId(playAll ? 1 : 2);

        // Matches the recreated view to the restored flag. INVISIBLE keeps the button's layout
        // space.
        if (fabVisible) {
            playButton.setVisibility(View.VISIBLE);
        }
        else {
            playButton.setVisibility(View.INVISIBLE);
        }

        overlayView = view.findViewById(R.id.view1);

        if (AppUtils.isLandscape(getActivity())) {
            if (AppComponents.getInstance().preferences.isPremium() || AppComponents.getInstance().preferences.isCompleted()) {
                overlayView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requires onCreateView to have run, since clickHandler is only created there.
        clickHandler.target.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Creates children that refreshFragments deferred while the fragment was paused.
        if (pendingShow) {
            showFragments(true);
        }

        // Shows the button once any child exists. The call does nothing when fabVisible is already
        // true.
        if (fragments != null && fragments.size() > 0) {
            showFab(true);
        }

        thumbView.setVisibility(View.GONE);

        // Runs only while the play count is below 3. It posts DelayedShowRunnable after 5000 ms on
        // the first resume after creation or a play click, and at once otherwise. It then clears
        // delayAnimation so later resumes do not wait.
        if (AppComponents.getInstance().preferences.getPlayCount() < 3) {
            // delayed by 5s when requested
            Handler handler = new Handler();
            long delay = 5000;
            if (!delayAnimation) {
                delay = 0;
            }

            handler.postDelayed(new DelayedShowRunnable(this), delay);
            delayAnimation = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones read in onCreate.
        bundle.putBoolean("cons", this.pendingShow);
        bundle.putBoolean("rp_anim", this.fabVisible);
        bundle.putBoolean("delay_anim", this.delayAnimation);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (fabVisible) {
            playButton.setVisibility(View.VISIBLE);
        }
        else {
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the map even when category is null, so later checks see a map whose entries are
     * missing. Children go into their frames in the order L1, L2, L3, then the button is shown.
     */
    public final void showFragments(boolean animate) {
        // load actual fragments
        if (fragments == null) {
            this.fragments = new HashMap<>(CategoryLoader2.ImageLevel.values().length);

        }

        if (category == null) {
            return;
        }

        this.getOrCreateFragment(CategoryLoader2.ImageLevel.IS_L1, R.id.frame_L1, animate);
        this.getOrCreateFragment(CategoryLoader2.ImageLevel.IS_L2, R.id.frame_L2_all, animate);
        this.getOrCreateFragment(CategoryLoader2.ImageLevel.IS_L3, R.id.frame_L3, animate);

        showFab(true);
    }

    /**
     * Sets the strip's pageSize to the level and pushes it into the adapter when one exists;
     * before the strip has an adapter, only pageSize is set. Items are then refreshed. A null
     * strip is ignored.
     */
    public static void applyDepth(ItemStripFragment fragment, int val) {
        if (fragment == null) {
            return;
        }
        fragment.pageSize = val;
        if (fragment.adapter != null) {
            fragment.adapter.setLevel(fragment.pageSize);
        }
        fragment.refreshItems();
    }

    /**
     * Looks up the strip in three steps: the map, then the child FragmentManager by frame id
     * (after recreation), then a new ItemStripFragment placed in that frame.
     */
    public final ItemStripFragment getOrCreateFragment(CategoryLoader2.ImageLevel type, int where, boolean animate) {
        ItemStripFragment target = fragments.get(type);
        if (target != null) {
            return target;
        }

        FragmentManager manager = getChildFragmentManager();
        // try to restore from fragment manager
        target = (ItemStripFragment) manager.findFragmentById(where);
        if (target != null) {
            fragments.put(type, target);
            return target;
        }

        int size;

        // depth follows the level's position in the enum
        switch (type.ordinal()) {
            case 0:
                size = 1;
                break;
            case 1:
                size = 2;
                break;
            case 2:
                size = 3;
                break;
            default:
                size = 0;
        }

        target = new ItemStripFragment();
        // A freshly constructed fragment can have no arguments, so a bundle is created and
        // attached before it is filled.
        Bundle arguments = target.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            target.setArguments(arguments);
        }
        arguments.putInt("parent", 0);
        arguments.putInt("depth", size);
        arguments.putInt("type", type.ordinal());
        arguments.putBoolean("animate", animate);

        FragmentTransaction transaction = manager.beginTransaction();
        // commit runs asynchronously, so findFragmentById would not see the new child yet. Putting
        // it in the map below stops a second replace for the same level.
        transaction.replace(where, target);
        transaction.commit();
        // Forces the next showFab to reveal and animate the button again.
        fabVisible = false;

        fragments.put(type, target);

        return target;
    }

    /**
     * Acts only while the button is hidden. The icon comes from the mode id: 2 gives the random
     * icon, any other id the play icon. A 500 ms animation follows: immediate chooses the in
     * animation, otherwise the out one is used.
     */
    public final void showFab(boolean immediate) {
        if (playButton != null && !fabVisible) {
            fabVisible = true;
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(playButton.getId() == 2 ? R.drawable.play_rnd_btn_00 : R.drawable.play_rnd_btn_10);

            Animation animation = AnimationUtils.loadAnimation(getActivity(), immediate ? R.anim.g_v_in_bottom : R.anim.g_v_out_bottom);
            animation.setDuration(500);
            playButton.startAnimation(animation);
        }
    }

    /**
     * Needs the fragments map with its L2 and L3 entries. Mode 1 takes the central items of L3 and
     * L2 and hands them to ShuffleRunnable. Mode 2 gives each of L2 and L3 that has no selection a
     * random item.
     */
    public final void handleClick(View view) {
        if (view.getId() == 1) {
            SnapshotEntry primaryNext = this.fragments.get(CategoryLoader2.ImageLevel.IS_L3).getCentralItem();
            SnapshotEntry secondaryNext = this.fragments.get(CategoryLoader2.ImageLevel.IS_L2).getCentralItem();
            // Makes the next onResume wait 5000 ms before its delayed task.
            delayAnimation = true;
            // Content is disabled before the task is posted. The posted task runs only after this
            // click handler returns.
            AppUtils.setContentEnabled(getActivity(), false);
            Handler handler = new Handler();
            handler.post(new ShuffleRunnable(this, primaryNext, secondaryNext));
            fabVisible = true;
        }
        if (view.getId() == 2) {
            ItemStripFragment l2fragment = this.fragments.get(CategoryLoader2.ImageLevel.IS_L2);
            ItemStripFragment l3fragment = this.fragments.get(CategoryLoader2.ImageLevel.IS_L3);

            if (!l2fragment.hasSelection()) {
                l2fragment.pickRandomItem(true);
            }

            if (!l3fragment.hasSelection()) {
                l3fragment.pickRandomItem(true);
            }
        }
    }

    /**
     * A change at one level moves the strips below it to entry.key. Ordinal 0 moves L2 (with the
     * given selected flag) and L3 (unselected), ordinal 1 moves only L3, and other ordinals move
     * nothing. The mode is then recomputed from the L2 and L3 selections. A null entry changes
     * nothing.
     */
    public void updateShuffle(CategoryLoader2.ImageLevel type, SnapshotEntry entry, boolean isCorrect, RatingListAdapter.CdDirection direction, boolean selected) {
        if (entry == null) {
            return;
        }

        ItemStripFragment l2fragment = this.fragments.get(CategoryLoader2.ImageLevel.IS_L2);
        ItemStripFragment l3fragment = this.fragments.get(CategoryLoader2.ImageLevel.IS_L3);

        switch (type.ordinal()) {
            case 0:
                l2fragment.moveTo(entry.key, direction, selected);
                l3fragment.moveTo(entry.key, direction, false);
                break;
            case 1:
                l3fragment.moveTo(entry.key, direction, false);
                break;
        }

        // Example: L2 selected and L3 not gives 2. If the button was in mode 1, its id switches to
        // 2 and fab_play_rand_anim starts.
        int playAll = (this.fragments.get(CategoryLoader2.ImageLevel.IS_L3).hasSelection() && this.fragments.get(CategoryLoader2.ImageLevel.IS_L2).hasSelection()) ? 1 : 2;

        if (playButton.getId() != playAll) {
            playButton.setId(playAll);
            playButton.setImageResource(playAll == 2 ? R.drawable.fab_play_rand_anim : R.drawable.fab_rand_play_anim);
            // The resource must be an AnimationDrawable, or this cast throws.
            AnimationDrawable drawable = (AnimationDrawable) playButton.getDrawable();
            drawable.start();
        }
        // In random mode the shuffle tutorial is queued on every call. The activity must implement
        // TutorialCallback.
        if (playAll == 2) {
            AppComponents.getInstance().tutorialManager.queueTutorial(getActivity(), TutorialManager.TutorialScreen.AT_MAIN, TutorialManager.ViewTag.VT_SHUFFLE);
            AppUtils.postDelayedStart(getActivity(), TutorialManager.TutorialScreen.AT_MAIN, (TutorialManager.TutorialCallback) getActivity(), false, false);
        }
    }

    /**
     * Shows the thumb view with a looping animation, and does nothing if the drawable is null.
     * onResume hides the view again.
     */
    public static void startThumbAnimation(CategoryPlayFragment target) {
        AnimationDrawable animationDrawable = (AnimationDrawable) AppUtils.getDrawableCompat(target.getContext(), R.drawable.play_thumb_anim);
        if (animationDrawable != null) {
            target.thumbView.setVisibility(View.VISIBLE);
            target.thumbView.setImageDrawable(animationDrawable);
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }
    }
}
