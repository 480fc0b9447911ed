/*
 * Deferred adapter notification that reports removal of count items starting at startPosition when
 * run.
 */
package unnamed;

public class RangeRemovedNotifier implements Runnable {
    public final int startPosition;
    public final int count;
    public final RecyclerAdapter owner;

    /**
     * The constructor takes count before start position.
     */
    public RangeRemovedNotifier(RecyclerAdapter owner, int count, int sp) {
        this.owner = owner;
        this.count = count;
        this.startPosition = sp;
    }

    @Override
    public void run() {
        // A count of zero or less sends no notification.
        if (this.count > 0) {
            this.owner.notifyItemRangeRemoved(this.startPosition, this.count);
        }

    }
}
