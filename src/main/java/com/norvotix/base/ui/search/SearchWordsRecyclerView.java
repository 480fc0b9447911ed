/*
 * A vertical list that forwards scroll events to a weakly held SWScrollListener through a static
 * forwarder and slows every fling to 90% of its speed. Its saved state is a Bundle holding the
 * framework state, the first child's adapter position under "si1" and whatever the adapter writes.
 * On restore, adapter state is applied at once or held until setAdapter. The position waits in
 * pendingPosition until restoreScrollPosition scrolls there.
 */
package com.norvotix.base.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

import unnamed.ScrollRestoreTask;
import unnamed.SearchWordsAdapter;
import unnamed.SnapshotEntry;

public class SearchWordsRecyclerView extends RecyclerView {

    public SearchWordsLayoutManager layoutManager;
    public SearchWordsAdapter adapter;
    /**
     * -1 means there is no position to restore; it is set from saved state and cleared by
     * restoreScrollPosition.
     */
    public int pendingPosition;

    public WeakReference <SearchWordsRecyclerView.SWScrollListener> scrollListenerRef;
    public WordsScrollForwarder scrollForwarder;
    /**
     * Holds restored adapter state that arrived before any adapter; setAdapter applies it and
     * clears it.
     */
    public Bundle pendingState;

    private static final class WordsScrollForwarder extends OnScrollListener
    {
        public final WeakReference<SearchWordsRecyclerView> recyclerView;
        public WordsScrollForwarder(SearchWordsRecyclerView iRecyclerView)
        {
            recyclerView = new WeakReference<SearchWordsRecyclerView>(iRecyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView iRecyclerView, int newState)
        {
            if (recyclerView.get() != null)
            {
                dispatchScrollStateChanged(recyclerView.get(), iRecyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView iRecyclerView, int dx, int dy)
        {
            if (recyclerView.get() != null)
            {
                dispatchScrolled( recyclerView.get(), iRecyclerView, dx, dy);
            }
        }
    }

    public interface SWScrollListener {
        public void onScrolled3(int dx, int dy);
        public void onScrollStateChanged3(int newState);
    }

    public static void dispatchScrolled(SearchWordsRecyclerView recyclerView, RecyclerView iRecyclerView, int dx, int dy) {
        if (recyclerView.scrollListenerRef != null) {
            if (recyclerView.scrollListenerRef.get() != null) {
                recyclerView.scrollListenerRef.get().onScrolled3(dx, dy);
            }
        }
    }

    public static void dispatchScrollStateChanged(SearchWordsRecyclerView recyclerView, RecyclerView iRecyclerView, int newState) {
        if (recyclerView.scrollListenerRef != null) {
            if (recyclerView.scrollListenerRef.get() != null) {
                recyclerView.scrollListenerRef.get().onScrollStateChanged3(newState);
            }
        }
    }


    public SearchWordsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public SearchWordsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initialize(context);
    }

    public SearchWordsRecyclerView(Context context) {
        super(context, null, 0);
        initialize( context);
    }

    /**
     * Runs from every constructor; it registers the forwarder and resets both pending fields to
     * empty.
     */
    public final void initialize( Context context ) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        configuration.getScaledMinimumFlingVelocity();
        configuration.getScaledMaximumFlingVelocity();
        scrollForwarder = new WordsScrollForwarder(this);
        super.addOnScrollListener(scrollForwarder);
        pendingPosition = -1;
        pendingState = null;
    }

    public void setSWScrollListener(SearchWordsRecyclerView.SWScrollListener listener2) {
        this.scrollListenerRef = new WeakReference<>(listener2);
    }

    /**
     * Jumps without animation so the saved item's top meets the list top, then clears the position
     * so repeat calls do nothing. The ScrollRestoreTask is posted every time, to the calling
     * thread's looper, so this must run on a thread that has one.
     */
    public void restoreScrollPosition() {
        if ( pendingPosition >= 0 ) {
            layoutManager.scrollToPositionWithOffset( pendingPosition, 0 );
            pendingPosition = -1;
        }

        new Handler().post(new ScrollRestoreTask(this));
    }

    public static SearchWordsAdapter getWordsAdapter(SearchWordsRecyclerView recyclerView) {
        return recyclerView.adapter;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Example: 2000 px/s becomes 1800; the int cast truncates toward zero, and velocityX is
        // passed on unchanged.
        double deceleratedVelocityY = velocityY * 0.9;
        return super.fling(velocityX, (int)deceleratedVelocityY);
    }

    /**
     * An override, so every adapter passes through here; anything other than a SearchWordsAdapter
     * fails the cast.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter2) {
        super.setAdapter(adapter2);
        adapter = (SearchWordsAdapter) adapter2;
        if ( pendingState != null ) {
            adapter.restoreState(pendingState);
            pendingState = null;
        }
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // Every layout manager must be a SearchWordsLayoutManager, or the cast throws.
        layoutManager = (SearchWordsLayoutManager) layout;
    }

    /**
     * Returns null when no child is attached; otherwise it returns the item of the first attached
     * child, which may be only partly on screen.
     */
    public SnapshotEntry getFirstVisibleWord() {
        View child = getChildAt(0);
        if ( null == child ) {
            return null;
        }

        SearchWordsAdapter.WordViewHolder holder = (SearchWordsAdapter.WordViewHolder)getChildViewHolder(child);
        if ( null == holder ) {
            return null;
        }

        return holder.item;
    }


    /*===================   Instance state hacks   ==================*/
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if ( state instanceof Bundle ) {
            Bundle bundle = (Bundle)state;
            Parcelable superState = bundle.getParcelable("instanceState");
            super.onRestoreInstanceState( superState );

            // With an adapter present, the state is applied now and any older pending bundle is
            // dropped; otherwise the bundle waits for setAdapter.
            if ( null != adapter ) {
                pendingState = null;
                adapter.restoreState(bundle);
            } else {
                pendingState = bundle;
            }

            // The position is read either way and defaults to -1 when the key is missing.
            pendingPosition = bundle.getInt("si1", -1);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", superState);
        // restoreScrollPosition ignores negative values, so an unresolved position is not
        // restored.
        bundle.putInt("si1", getChildAdapterPosition(getChildAt(0)));
        if ( null != adapter ) {
            adapter.saveState(bundle);
        }

        return bundle;
    }

}
