package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal layout of an item strip (ISRecyclerView): the strip shows visibleCount items at a
 * time, each one that share of the width. A smooth scroll brings its target position to the
 * first slot, as ISRecyclerView counts the central item from the first visible one.
 */
public class StripLayoutManager extends LinearLayoutManager {
    public final int visibleCount;

    public StripLayoutManager(Context context, int visibleCount) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
        this.visibleCount = Math.max(1, visibleCount);
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int width = (getWidth() - getPaddingLeft() - getPaddingRight()) / visibleCount;
        lp.width = Math.max(0, width - lp.leftMargin - lp.rightMargin);
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
