/*
 * LinearLayoutManager whose smooth scroll finishes almost at once. smoothScrollToPosition builds a
 * LinearSmoothScroller whose scroll time is fixed for any distance and whose direction comes from
 * this layout manager, then starts it toward the requested position. All other layout behaviour is
 * inherited unchanged.
 */
package com.norvotix.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to LinearLayoutManager, which derives the direction from the first
                // child's position and respects orientation and reverseLayout.
                return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }


            @Override
            public int calculateTimeForScrolling(int dx) {
                // Always 1 whatever dx, the shortest duration an action accepts.
                return Math.max(1, (int) (dx / 100.0f * 0));
            }

            //This returns the milliseconds it takes to scroll one pixel.
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 100f;
            }
        };
        // The target must be set before startSmoothScroll hands the scroller to the RecyclerView.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
