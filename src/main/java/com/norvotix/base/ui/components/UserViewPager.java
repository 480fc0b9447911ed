/*
 * onInterceptTouchEvent keeps a damped y in adjustedY and rewrites each move's y to it before
 * ViewPager sees the event. onTouchEvent only reads that value, so moves it handles are pinned to
 * the last damped y. A disabled pager consumes every event, so its children receive none.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager that damps the vertical movement of touch events
 * and can have paging switched off.
 */
public class UserViewPager extends ViewPager {
    public boolean pagingEnabled = true;

    public float adjustedY;

    public UserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Pages may draw into the padding area, and separate pointers can be sent to different
        // children.
        setClipToPadding(false);

        setMotionEventSplittingEnabled(true);

        adjustedY = 0;
    }

    public UserViewPager(Context context) {
        super(context);

        setClipToPadding(false);

        setMotionEventSplittingEnabled(true);

        adjustedY = 0;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            // A NullPointerException while drawing the pages is swallowed for that frame.
            super.dispatchDraw(canvas);
        } catch (NullPointerException ignored) {
        }
    }

    public boolean getPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // If we're disabled we claim to handle the motion but do nothing
        if (!isEnabled()) {
            return true;
        }
        if (this.pagingEnabled) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                adjustedY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Each move closes a sixth of the gap: a down at 100 followed by moves at 160
                // gives 110, then about 118.3.
                adjustedY = adjustedY + (event.getY() - adjustedY) / 6;
            }

            try {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    event.setLocation(event.getX(), adjustedY);
                }
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
                // Exceptions from ViewPager's handling are reported as not intercepting.
                return false;
            }
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // If we're disabled we claim to handle the motion but do nothing
        if (!isEnabled()) {
            return true;
        }
        if (this.pagingEnabled) {
            try {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // adjustedY is not updated here, so it holds the value last set by
                    // onInterceptTouchEvent.
                    event.setLocation(event.getX(), adjustedY);
                }
                return super.onTouchEvent(event);
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
