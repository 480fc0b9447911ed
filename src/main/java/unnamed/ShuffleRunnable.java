package unnamed;

import android.support.v4.app.FragmentActivity;

/**
 * Posted by the play button of CategoryPlayFragment: turns the content back on, which the click
 * turned off, and hands the central game (IS_L3) and sub-category (IS_L2) items to the listener,
 * which starts that game.
 */
public class ShuffleRunnable implements Runnable {

    public final CategoryPlayFragment fragment;
    public final SnapshotEntry gameItem;
    public final SnapshotEntry categoryItem;

    public ShuffleRunnable(CategoryPlayFragment fragment, SnapshotEntry gameItem, SnapshotEntry categoryItem) {
        this.fragment = fragment;
        this.gameItem = gameItem;
        this.categoryItem = categoryItem;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            AppUtils.setContentEnabled(activity, true);
        }
        if (CategoryPlayFragment.getListenerRef(fragment) != null
                && CategoryPlayFragment.getListenerRef(fragment).get() != null) {
            CategoryPlayFragment.getListenerRef(fragment).get().onQueueChanged(gameItem, categoryItem);
        }
    }
}
