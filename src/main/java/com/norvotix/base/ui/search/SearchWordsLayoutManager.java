/*
 * A vertical, top-to-bottom linear layout manager that routes every layout-params path (default,
 * converted from another parent, or inflated from XML) through applyMatchWidthWrapHeight. Each row
 * therefore spans the list's width and takes its content's height. Unlike SearchCatLayoutManager,
 * it has no scroll switch, no layout exception trap and no custom smooth scroller.
 */
package com.norvotix.base.ui.search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class SearchWordsLayoutManager extends LinearLayoutManager {

    public SearchWordsLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Changes only the two size fields and keeps margins and other values.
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
        lp = super.generateLayoutParams(lp);
        applyMatchWidthWrapHeight((RecyclerView.LayoutParams) lp);
        return (RecyclerView.LayoutParams) lp;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        // Item XML sizes are parsed, then overwritten, so any width or height set in an item
        // layout has no effect.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(c, attrs);
        applyMatchWidthWrapHeight(lp);
        return lp;
    }
}
