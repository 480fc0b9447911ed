/*
 * A scroll view that, on each change of vertical scroll position, calls StatsActivity.revealNext
 * with the activity held by its listener.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.norvotix.base.StatsActivity;

import unnamed.StatsBottomReachedListener;

public class InteractiveScrollView extends ScrollView {

    /**
     * Null by default; while null, scroll changes only reach super.
     */
    public OnBottomReachedListener onBottomReachedListener;

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveScrollView(Context context) {
        super(context);
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return onBottomReachedListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        // The listener must be a StatsBottomReachedListener. It fires on any vertical position change,
        // with no bottom check made here.
        if (onBottomReachedListener != null) {
            // notify only when the vertical position changed
            if (t != oldt) {
                // Runs before super.onScrollChanged, so the activity is told about the change
                // before the base scroll view handles it.
                StatsActivity.revealNext(((StatsBottomReachedListener) onBottomReachedListener).activity);
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public interface OnBottomReachedListener {}
}
