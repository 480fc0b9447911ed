/*
 * Deferred scroll step for a category list. It always re-enables scrolling, and when a target
 * scroll position is set it smooth-scrolls there. Before scrolling, it highlights the row after
 * offset if a selection exists and that category is not among the expanded ids.
 */
package unnamed;

public class ScrollToPositionTask2 implements Runnable {

    public final RecyclerAdapter owner;
    public final int offset;

    public ScrollToPositionTask2(RecyclerAdapter adapter, int position) {
        this.owner = adapter;
        this.offset = position;
    }

    @Override
    public void run() {
        // A negative scrollPosition means there is no target, so scrolling is only re-enabled.
        if (this.owner.scrollPosition >= 0) {
            // e.g. offset 2 checks category index 3; the check is skipped when that index is past
            // the end of categoryIds.
            int categoryIndex = offset + 1;
            if (categoryIndex < this.owner.categoryIds.size()) {
                int categoryId = this.owner.categoryIds.get(categoryIndex).intValue();
                int objectArrayPosition = this.owner.expandedIds.indexOf(categoryId);
                if (owner.selectedPosition >= 0 && objectArrayPosition < 0) {
                    RecyclerAdapter.ItemViewHolder holder = owner.listView.findViewHolderAt(categoryIndex);
                    if (holder != null) {
                        holder.setHighlighted(true);
                    }
                }
            }
            owner.listView.setCanScroll(true);
            owner.listView.smoothScrollToPosition(owner.scrollPosition);
        } else {
            owner.listView.setCanScroll(true);
        }
    }
}
