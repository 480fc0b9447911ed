/*
 * Carries one update for an ItemStripFragment's listener as a Runnable; run forwards the stored
 * entry, flags and direction, together with the presenter's type read at run time rather than at
 * construction, to the listener's updateShuffle.
 */
package unnamed;

public class CallbackRunnable4 implements Runnable {

    public final ItemStripFragment presenter;
    public final SnapshotEntry item;
    public final boolean isFinal;
    public final RatingListAdapter.CdDirection reason;
    public final boolean isCached;

    public CallbackRunnable4(ItemStripFragment presenter, SnapshotEntry item, boolean isBackend,
            RatingListAdapter.CdDirection reason, boolean isCached) {
        this.presenter = presenter;
        this.item = item;
        this.isFinal = isBackend;
        this.reason = reason;
        this.isCached = isCached;
    }

    @Override
    public void run() {
        // Does nothing when the presenter has no listener reference or it yields null; a non-null
        // listener must be a CategoryPlayFragment or the cast fails.
        if (ItemStripFragment.getListenerRef(this.presenter) != null
                && ItemStripFragment.getListenerRef(this.presenter).get() != null) {
            CategoryPlayFragment listener = (CategoryPlayFragment) ItemStripFragment.getListenerRef(this.presenter).get();
            CategoryLoader2.ImageLevel type = ItemStripFragment.getType(this.presenter);

            SnapshotEntry item = this.item;
            boolean isBackend = this.isFinal;
            RatingListAdapter.CdDirection reason = this.reason;
            boolean isCached = this.isCached;

            listener.updateShuffle(type, item, isBackend, reason, isCached);
        }
    }
}
