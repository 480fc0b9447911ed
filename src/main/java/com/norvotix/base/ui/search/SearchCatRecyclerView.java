/*
 * A vertical list that snaps to item boundaries. A fling is turned into a smooth scroll to an item
 * index estimated from its velocity, and a touch release that leaves the list idle snaps to the
 * nearest item. Scroll events pass through a static forwarder that holds weak references to both
 * the view and an outside SCScrollListener, so neither is kept alive by the listener chain. Typed
 * adapter and layout-manager fields are set only by this class's own setter overloads. Saving
 * writes adapter fields into a Bundle, and restoring replays that Bundle into the adapter.
 */
package com.norvotix.base.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.RecyclerAdapter;
import unnamed.SnapshotEntry;

public class SearchCatRecyclerView  extends RecyclerView {

    // Deceleration rate used to estimate how far a fling travels
    public static final float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.95));
    /**
     * Set once in initialize from screen density; together with ViewConfiguration's scroll
     * friction it scales the fling-distance estimate in fling.
     */
    public double physicalCoefficient;

    /**
     * Both limits come from ViewConfiguration in initialize: fling rejects speeds below the
     * minimum and clamps to the maximum.
     */
    public int minFlingVelocity;
    public int maxFlingVelocity;

    /**
     * Set only by setLayoutManager(SearchCatLayoutManager); findViewHolderAt needs it non-null,
     * and setCanScroll does nothing while it is null.
     */
    public SearchCatLayoutManager layoutManager;
    /**
     * Set only by setAdapter(RecyclerAdapter); scrollToWord needs it non-null, while state save
     * and restore skip adapter data when it is null.
     */
    public RecyclerAdapter adapter;

    /**
     * The Bundle from the last onRestoreInstanceState, kept so restorePendingState can apply it to
     * the adapter later.
     */
    public Bundle pendingState;
    public CatScrollForwarder scrollForwarder;

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly; once it is
     * collected, events are dropped silently.
     */
    public void setSCScrollListener(SCScrollListener listener2) {
        this.scrollListenerRef = new WeakReference<SCScrollListener>(listener2);
    }

    public WeakReference <SCScrollListener> scrollListenerRef;
    /**
     * Static, with a weak link back to the view, so registering it does not keep the view
     * reachable through this listener.
     */
    private static final class CatScrollForwarder extends OnScrollListener
    {
        public final WeakReference<SearchCatRecyclerView> recyclerView;
        public CatScrollForwarder(SearchCatRecyclerView iRecyclerView)
        {
            recyclerView = new WeakReference<SearchCatRecyclerView>(iRecyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView iRecyclerView, int newState)
        {
            // The view may already be collected; in that case the event is dropped.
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

    public interface SCScrollListener {
        public void onScrolled2(int dx, int dy);
        public void onScrollStateChanged2(int newState);
    }

    /**
     * The RecyclerView argument is ignored; the event reaches the listener only while both the
     * reference and its target exist.
     */
    public static void dispatchScrolled(SearchCatRecyclerView recyclerView, RecyclerView iRecyclerView, int dx, int dy) {
        if (recyclerView.scrollListenerRef != null) {
            if (recyclerView.scrollListenerRef.get() != null) {
                recyclerView.scrollListenerRef.get().onScrolled2(dx, dy);
            }
        }
    }

    public static void dispatchScrollStateChanged(SearchCatRecyclerView recyclerView, RecyclerView iRecyclerView, int newState) {
        if (recyclerView.scrollListenerRef != null) {
            if (recyclerView.scrollListenerRef.get() != null) {
                recyclerView.scrollListenerRef.get().onScrollStateChanged2(newState);
            }
        }
    }


    public SearchCatRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public SearchCatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initialize(context);
    }

    public SearchCatRecyclerView(Context context) {
        super(context, null, 0);
        initialize( context);
    }

    /**
     * Runs from every constructor. The coefficient grows linearly with density: a density of 2.0
     * gives twice the density-1 value. The forwarder is registered here, so outside code receives
     * scroll events only through setSCScrollListener.
     */
    public final void initialize( Context context ) {
        float density = context.getResources().getDisplayMetrics().density;
        physicalCoefficient = density * 386.0885886511961 * 160.0 * 0.94;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scrollForwarder = new CatScrollForwarder(this);
        super.addOnScrollListener(scrollForwarder);

        pendingState = null;
    }

    /**
     * Picks the snap target: the first attached child's position, or the next one once that child
     * has moved more than half its size past the start. Example: position 4, height 200, top -120
     * gives |−120| > 100, so the result is 5; with top -80 it stays 4. With no children the result
     * is 0. The horizontal test runs first.
     */
    private int getFixScrollPos()
    {
        if (this.getChildCount() == 0){
            return 0;
        }

        // check if we've dragged less than half amount
        // of the scrollable view
        View v = this.getChildAt(0);
        int currentPosition = this.getChildLayoutPosition(v);

        if (getLayoutManager().canScrollHorizontally() && Math.abs(v.getLeft()) > v.getMeasuredWidth() / 2) {
            return currentPosition + 1;
        }

        return getLayoutManager().canScrollVertically() && Math.abs(v.getTop()) > v.getMeasuredHeight() / 2
                ? currentPosition + 1 : currentPosition;
    }

    /**
     * Returns the adapter's position for the word; a negative result means not found, and then no
     * scroll starts.
     */
    public int scrollToWord( SnapshotEntry wordObj ) {
        int pos = adapter.getWordPosition( wordObj );
        if ( -1 < pos ) {
            smoothScrollToPosition(pos);
        }

        return pos;
    }

    /**
     * pendingState is cleared even when no adapter is set, so a later call has nothing to replay.
     */
    public void restorePendingState() {
        if (null != adapter && null != pendingState ) {
            adapter.restoreState( pendingState );
        }
        pendingState = null;
    }

    /**
     * Returns null when that position has no attached view; the cast assumes every child's holder
     * is an ItemViewHolder.
     */
    public RecyclerAdapter.ItemViewHolder findViewHolderAt( int position )
    {
        RecyclerAdapter.ItemViewHolder holder = null;
        View v = layoutManager.findViewByPosition( position );
        if ( null != v ) {
            holder = (RecyclerAdapter.ItemViewHolder) getChildViewHolder( v );
        }

        return holder;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Returning false makes RecyclerView end the gesture idle, and onTouchEvent then snaps to
        // the nearest item instead. The horizontal velocity is never used.
        if (Math.abs(velocityY) < minFlingVelocity) {
            return false;
        }

        // halve the velocity and keep it within the maximum fling velocity
        velocityY = Math.max(-maxFlingVelocity, Math.min((int) (velocityY * 0.5), maxFlingVelocity));

        int fixedPosition;
        if (getChildCount() == 0) {
            fixedPosition = 0;
        } else {
            final View topView = getChildAt(0);

            final int verticalScrollOffset = topView.getTop();
            final int verticalViewHeight = topView.getHeight();
            int topViewAdapterPosition = getChildLayoutPosition(topView);

            // Integer division truncates toward zero. Example: position 10, top -150, height 100
            // gives -150/100 = -1, so the base becomes 11; a top of -50 keeps 10. A child of zero
            // height would divide by zero.
            final int indexOfTopView = topViewAdapterPosition - verticalScrollOffset / verticalViewHeight;

            if (topViewAdapterPosition != indexOfTopView)
            {
                topViewAdapterPosition = indexOfTopView;
            }

            // estimate how far the fling travels and convert it into a number of items
            int sig = Math.abs(velocityY) / velocityY;
            // sig * velocityY equals |velocityY|, so dy is 0.35 of the speed. velocityY is
            // non-zero here whenever minFlingVelocity is positive, which keeps the division for
            // sig defined.
            double dy = Math.abs((double) (sig * velocityY)) * 0.35f;
            double log = Math.log(dy / (ViewConfiguration.getScrollFriction() * physicalCoefficient));

            // With F = friction × physicalCoefficient and r = DECELERATION_RATE, the distance is F
            // × (dy / F)^(r / (r − 1)), carrying the original sign.
            int flingDistance = sig * (int) Math.round(Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * log) * (ViewConfiguration.getScrollFriction() * physicalCoefficient));
            int height = verticalViewHeight;
            // Math.round rounds halves upward: 350 px over 100 px rows gives 4, while -350 gives
            // -3.
            int numOfChange = (int) Math.round(flingDistance * 1.0 / height);
            // A forward fling too short to cover half a row still advances one item; a backward
            // one can round to 0 and stay put.
            if ( numOfChange == 0 && velocityY > 0 )
                numOfChange = 1;
            int slowingAdapterPosition = topViewAdapterPosition + numOfChange;
            // The target is clamped to the range 0 to itemCount − 1.
            fixedPosition = Math.max(0, Math.min(getAdapter().getItemCount() - 1, slowingAdapterPosition));
        }

        // super.fling is never called, so this positioned smooth scroll replaces the platform
        // fling; returning true reports the fling as handled.
        super.smoothScrollToPosition( fixedPosition );
        return true;
    }

    /**
     * An overload, not an override: an adapter passed through a base-typed reference reaches
     * RecyclerView.setAdapter and leaves this field unset.
     */
    public void setAdapter(RecyclerAdapter adapter2) {
        super.setAdapter(adapter2);
        adapter = adapter2;
    }

    public void setLayoutManager(SearchCatLayoutManager manager2) {
        super.setLayoutManager(manager2);
        layoutManager = manager2;
    }

    public int getFirsVisibleChildAdapterPosition(){
        return getChildAdapterPosition(getChildAt(0));
    }


    /*===================   Instance state hacks   ==================*/
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only the Bundle built by onSaveInstanceState takes this branch; any other Parcelable
        // goes straight to the superclass.
        if ( state instanceof Bundle ) {
            Bundle bundle = (Bundle)state;
            Parcelable superState = bundle.getParcelable("instanceState");
            super.onRestoreInstanceState( superState );

            if ( null != adapter ) {
                adapter.restoreState( bundle );
            }

            // The bundle is kept even after being applied above, so restorePendingState applies
            // the same bundle a second time.
            pendingState = bundle;
        } else {
            super.onRestoreInstanceState(state);
        }
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", superState);
        if ( null != adapter ) {
            // The keys scais1 to scais4 hold the adapter's position, its extra offset and two
            // integer lists; the casts need both lists to be ArrayList instances.
            bundle.putInt("scais1", adapter.currentPosition);
            bundle.putInt("scais4", adapter.additionalOffset);
            bundle.putIntegerArrayList("scais2", (ArrayList<Integer>)adapter.positionList);
            bundle.putIntegerArrayList("scais3", (ArrayList<Integer>)adapter.itemsShowCountList);
        }

        return bundle;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean ret = super.onTouchEvent(e);
        // The check runs after the superclass has handled the event, so a release that starts a
        // fling or scroll skips the snap.
        if ((e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            smoothScrollToPosition(getFixScrollPos());
        }
        return ret;
    }

    /**
     * Has no effect until setLayoutManager(SearchCatLayoutManager) has been called.
     */
    public void setCanScroll(boolean isActive)
    {
        if(this.layoutManager!=null){
            this.layoutManager.setScrollEnabled(isActive);
        }
    }



}
