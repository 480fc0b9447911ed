/*
 * A vertical, top-to-bottom linear layout manager whose vertical scrolling can be switched off
 * through a flag. Every layout-params path (default, converted from another parent, or inflated
 * from XML) goes through applyMatchWidthWrapHeight, so each row spans the full width and takes its
 * content's height. An IndexOutOfBoundsException thrown during a layout pass is logged instead of
 * rethrown. Smooth scrolls to a position are driven by a SearchCatSmoothScroller bound to this
 * manager.
 */
package com.norvotix.base.ui.search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import unnamed.SearchCatSmoothScroller;

public class SearchCatLayoutManager extends LinearLayoutManager {

    /**
     * While false, canScrollVertically reports false, so RecyclerView ignores vertical drags and
     * flings until setScrollEnabled turns it back on.
     */
    public boolean scrollEnabled = true;

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    /**
     * Vertical scrolling is allowed only when both the flag and the orientation allow it.
     */
    @Override
    public boolean canScrollVertically() {
        // Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return scrollEnabled && super.canScrollVertically();
    }

    public SearchCatLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Overwrites the size fields in place and keeps the rest of the params object, such as
     * margins.
     */
    public final void applyMatchWidthWrapHeight(RecyclerView.LayoutParams lp) {
        lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
        lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        RecyclerView.LayoutParams lp = super.generateDefaultLayoutParams();
        applyMatchWidthWrapHeight(lp);
        return lp;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // The superclass returns a RecyclerView.LayoutParams, so the casts hold.
        lp = super.generateLayoutParams(lp);
        applyMatchWidthWrapHeight((RecyclerView.LayoutParams) lp);
        return (RecyclerView.LayoutParams) lp;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(c, attrs);
        applyMatchWidthWrapHeight(lp);
        return lp;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Only IndexOutOfBoundsException is caught; that layout pass then ends early without
        // rethrowing, and any other exception still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("sclm", " olc >> IOOBE in RecyclerView");
        }

    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The State argument is not used; the scroller gets this manager and the RecyclerView's
        // context.
        RecyclerView.SmoothScroller smoothScroller = new SearchCatSmoothScroller(this, recyclerView.getContext());

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
