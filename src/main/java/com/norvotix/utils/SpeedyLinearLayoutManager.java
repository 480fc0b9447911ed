package com.norvotix.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.p_2;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void j2(RecyclerView recyclerView, RecyclerView.b0_2 state, int position) {
        RecyclerView.a0_2 smoothScroller = new p_2(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SpeedyLinearLayoutManager.this.e(targetPosition);
            }


            @Override
            public int calculateTimeForScrolling(int dx) {
                // Always 0 whatever dx; e.g. 500 / 100 * 0 = 0.
                return (int) (dx / 100.0f * 0);
            }

            //This returns the milliseconds it takes to scroll one pixel.
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // calculateTimeForScrolling above does not use this value.
                return 100f;
            }
        };
        // Target is set before the scroller is handed on.
        smoothScroller.setTargetPosition(position);
        k2(smoothScroller);
    }
}
