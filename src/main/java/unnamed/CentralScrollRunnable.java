package unnamed;

import com.norvotix.base.ui.ISRecyclerView;
import com.norvotix.base.ui.components.LoopImageView;

/**
 * Posted by ItemStripFragment.moveTo after the strip jumped one column width away from its target:
 * aligns the background to the columns and scrolls the strip the last step onto the target.
 */
public class CentralScrollRunnable implements Runnable {

    public final ItemStripFragment presenter;
    public final LoopImageView backView;
    public final int columnCount;
    public final ISRecyclerView recycler;
    public final int index;

    public CentralScrollRunnable(ItemStripFragment presenter, LoopImageView backView, int columnCount,
            ISRecyclerView recycler, int index) {
        this.presenter = presenter;
        this.backView = backView;
        this.columnCount = columnCount;
        this.recycler = recycler;
        this.index = index;
    }

    @Override
    public void run() {
        if (backView != null) {
            backView.snapToGrid(columnCount, true);
        }
        recycler.setCentralItem(index, true);
    }
}
