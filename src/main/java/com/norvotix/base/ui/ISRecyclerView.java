/*
 * Turns a RecyclerView into a horizontal carousel that keeps one item at the centre of a
 * RatingListAdapter shown through a StripLayoutManager. Positions are shifted by the adapter's
 * positionOffset, so callers work in item indices while the view scrolls far from index zero.
 * Scroll events reach an inner weak listener, which calls the static dispatch methods; these
 * select the centred item, snap back when the carousel drifts towards its ends, and forward events
 * to an ItemStripFragment and a plain listener. The adapter must be set before the layout manager:
 * only then are the pending checked state and pending word id applied and an item centred.
 */
package com.norvotix.base.ui;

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
import java.util.List;

import unnamed.CategoryLoader2;
import unnamed.CategoryPlayFragment;
import unnamed.ItemStripFragment;
import unnamed.RatingListAdapter;
import unnamed.SnapshotEntry;
import unnamed.StringUtils;
import unnamed.StripLayoutManager;

// ISRecyclerView - RecyclerView subclass to support a circular carousel list with central item pointing.
// ISRecyclerView depends on its Adapter, LayoutManager and OnScrollListener.

public class ISRecyclerView extends RecyclerView
{

    /**
     * About log(0.78)/log(0.9) ≈ 2.358, so getSplineFlingDistance raises the scaled velocity to
     * r/(r-1) ≈ 1.736; doubling the velocity gives roughly 3.3 times the distance.
     */
    public static final float decelerationRate = (float) (Math.log(0.78) / Math.log(0.9));        // deceleration rate of the fling spline

    /**
     * Key of the entry last centred by setCentralItem; it is saved as "si2" and used on restore to
     * find the same entry again.
     */
    public int centralWordId;

    public CentralScrollListener centralScrollListener;
    public RecyclerView.OnScrollListener scrollListener;
    public double physicalCoefficient;
    public RatingListAdapter adapter;
    public StripLayoutManager layoutManager;
    public int minFlingVelocity;
    public int maxFlingVelocity;
    /**
     * -1 means no pending position; setLayoutManager only resets it.
     */
    public int pendingCentralPosition;
    /**
     * Word id waiting to be centred once a layout manager exists; -1 means none, and then
     * setLayoutManager centres item 0.
     */
    public int pendingWordId;
    /**
     * Checked state set before adapter and layout manager were both present; null means nothing to
     * replay.
     */
    public Boolean pendingCheckedState;
    /**
     * Adapter position last centred, -1 until then; used as the central position while nothing is
     * visible.
     */
    public int lastCentralPosition;
    /**
     * Number of slots left of the centre, e.g. visibleCount 5 gives 2, so the centre is first
     * visible + 2.
     */
    public int visibleHalfCount;
    public ScrollListener innerScrollListener;
    /**
     * When true, setCentralItem scrolls to position + 1 instead of position - visibleHalfCount,
     * and findPositionForWordId negates its result.
     */
    public boolean isReversed;

    /**
     * Static and holding only a WeakReference, so the listener registered on the view does not
     * keep the view reachable by itself; events stop once it is collected.
     */
    private static final class ScrollListener extends RecyclerView.OnScrollListener
    {
        public final WeakReference<ISRecyclerView> owner;

        public ScrollListener(ISRecyclerView owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            if (owner.get() != null)
            {
                dispatchScrollStateChanged(owner.get(), recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            if (owner.get() != null)
            {
                dispatchScrolled(owner.get(), recyclerView, dx, dy);
            }
        }
    }

    public interface CentralScrollListener
    {
    }

    /**
     * Rebinds every attached child at its current adapter position so visible holders pick up
     * changed adapter state without a full notify.
     */
    public void refreshVisibleHolders()
    {
        if (layoutManager != null && adapter != null)
        {
            for (int i = 0; i < layoutManager.getChildCount(); i++)
            {
                final View view = layoutManager.getChildAt(i);
                if (view != null)
                {
                    final RatingListAdapter.ItemViewHolder holder = (RatingListAdapter.ItemViewHolder) getChildViewHolder(view);
                    if (holder != null)
                    {
                        adapter.bindItem(holder.getAdapterPosition(), holder);
                    }
                }
            }
        }
    }

    //
    // Clears the images of the visible holders
    //
    public void releaseBitmaps()
    {
        // Only attached children are touched; holders already in the recycled pool keep their
        // images.
        for (int i = 0; i < getChildCount(); i++)
        {
            final RatingListAdapter.ItemViewHolder holder = (RatingListAdapter.ItemViewHolder) ISRecyclerView.this.getChildViewHolder(getChildAt(i));
            if (holder != null)
            {
                holder.ratingImage.setImageBitmap(null);
                holder.itemImage.setImageBitmap(null);
                holder.itemImage.setImageBitmap(null);
                holder.itemImage.clearDrawables();
            }
        }
    }

    /**
     * All three constructors end in init so listener wiring and the -1 sentinels are the same
     * however the view is inflated.
     */
    public ISRecyclerView(Context context)
    {
        super(context);
        init(context);
    }

    public ISRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ISRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getCurrentCentralItem()
    {
        // Subtracts positionOffset so callers get an item index, e.g. internal 105 with offset 100
        // gives 5.
        return getCurrentCentralItemInternal() - adapter.positionOffset;
    }

    private int getCurrentCentralItemInternal()
    {
        final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // First visible + visibleHalfCount is the centre slot; with no visible item it falls back
        // to lastCentralPosition.
        return (firstVisiblePosition == RecyclerView.NO_POSITION) ? lastCentralPosition : (firstVisiblePosition + visibleHalfCount);
    }

    public final void init(Context context)
    {
        double density = context.getResources().getDisplayMetrics().density;
        // Scales with screen density, so the fling distance is computed in pixels; density 2 gives
        // twice the coefficient of density 1.
        physicalCoefficient = density * 386.0885886511961 * 160.0 * 0.84;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        pendingWordId = -1;
        pendingCentralPosition = -1;
        innerScrollListener = new ScrollListener(this);
        // super is used because setOnScrollListener is overridden here to store the caller's
        // listener instead of registering it.
        super.addOnScrollListener(innerScrollListener);
        scrollListener = null;
        centralScrollListener = null;
        pendingCheckedState = null;
        lastCentralPosition = -1;
        isReversed = false;
    }

    @Override
    public boolean fling(int velocityX, int velocityY)
    {
        //
        // Ignore slow flings, halve the velocity and clamp it to the maximum
        //
        if (Math.abs(velocityX) < minFlingVelocity)
        {
            return false;
        }
        // e.g. velocity 3000 with max 8000 becomes 1500; -20000 becomes -8000.
        velocityX = Math.max(-maxFlingVelocity, Math.min(velocityX / 2, maxFlingVelocity));

        int targetPosition;
        if (getChildCount() == 0)
        {
            targetPosition = 0;
        } else
        {
            final View currentCentralChild = getChildAt(0);
            final int child_l = currentCentralChild.getLeft();
            final int child_r = currentCentralChild.getWidth();
            final int currentPosition = this.getChildLayoutPosition(currentCentralChild);
            // Integer division counts whole item widths the first child has moved off, e.g. left
            // -120 with width 300 gives 0, so the prior target is the child's own position.
            int priorTargetPosition = (currentPosition - child_l / child_r);

            if (currentPosition != priorTargetPosition)
            {
                int right_shift = child_l % child_r;
            }

            //
            // Estimate the fling distance in items
            //
            int sign = Math.abs(velocityX) / velocityX;
            // The spline distance is computed on the magnitude, so the sign is applied here to get
            // direction.
            double totalDistance = sign * (int) Math.round(getSplineFlingDistance(velocityX));
            // Distance in item widths, e.g. 900 px over width 300 gives 3 items; a short rightward
            // fling is forced to move at least one item, a leftward one is not.
            int delta_x = (int) Math.round(totalDistance * 1.0d / child_r);
            if (delta_x == 0 && velocityX > 0)
            {
                delta_x = 1;
            }
            targetPosition = priorTargetPosition + delta_x;

            // Clamps to the adapter range, e.g. prior 10 plus 3 gives 13, kept within 0 to
            // itemCount - 1.
            final int lastItem = getAdapter().getItemCount() - 1;
            int lastInList = Math.min(lastItem, targetPosition);
            targetPosition = Math.max(0, lastInList);
        }
        super.smoothScrollToPosition(targetPosition);
        return true;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        super.setAdapter(adapter);
        // Any other adapter type fails this cast, since the rest of the class uses
        // RatingListAdapter fields directly.
        this.adapter = (RatingListAdapter) adapter;
        if (adapter == null)
        {
            return;
        }
        StringUtils.newBuilder("isrv").append(this.adapter.itemType).toString();
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout)
    {
        super.setLayoutManager(layout);
        // The pending state below is only applied if the adapter is already set; with a null
        // adapter it stays waiting.
        this.layoutManager = (StripLayoutManager) layout;
        if (layoutManager != null && adapter != null)
        {
            // Must be set before any setCentralItem call, which uses it to place the target in the
            // middle slot.
            visibleHalfCount = layoutManager.visibleCount / 2;

            if (this.pendingCheckedState != null)
            {
                setCentralItemChecked(pendingCheckedState);
                this.pendingCheckedState = null;
            }

            if (pendingCentralPosition >= 0)
            {
                pendingCentralPosition = -1;
            }

            if (pendingWordId == -1)
            {
                // With nothing pending the carousel starts centred on item 0 plus positionOffset.
                setCentralItem(0, false);
            } else
            {
                int pos = findPositionForWordId(pendingWordId);
                if (pos >= 0)
                {
                    setCentralItem(pos, false);
                }
                // Cleared whether or not the word was found, so a missing id is dropped rather
                // than retried.
                pendingWordId = -1;
            }
        }
    }

    /**
     * Takes an item index; adding positionOffset maps it into the adapter's shifted range, and
     * negative results are ignored.
     */
    public void setCentralItem(int position, boolean smooth)
    {
        position = position + adapter.positionOffset;
        if (position >= 0)
        {
            lastCentralPosition = position;
            centralWordId = adapter.getItem(position).key;
            // Scrolls so the target lands in the centre slot, e.g. position 105 with
            // visibleHalfCount 2 puts 103 first, leaving 105 third of five.
            final int absScroll = position + (isReversed ? 1 : (visibleHalfCount * -1));
            // Smooth scrolling needs a positive current centre; otherwise the item is selected
            // immediately and the list jumps without animation.
            if (smooth && getCurrentCentralItemInternal() > 0)
            {
                smoothScrollToPosition(absScroll);
            } else
            {
                final View v = this.layoutManager.findViewByPosition(position);
                if (v != null)
                {
                    // Passes the holder when the target is on screen so the adapter can update it
                    // directly; null otherwise.
                    this.adapter.selectItem(position, (RatingListAdapter.ItemViewHolder) this.getChildViewHolder(v), false);
                } else
                {
                    this.adapter.selectItem(position, null, false);
                }
                if (this.layoutManager != null)
                {
                    this.layoutManager.scrollToPositionWithOffset(absScroll, 0);
                } else
                {
                    this.scrollToPosition(absScroll);
                }
            }
        }
    }

    /**
     * Before adapter and layout manager both exist, the value is stored and setLayoutManager
     * replays it.
     */
    public void setCentralItemChecked(boolean checked)
    {
        if (adapter == null || layoutManager == null)
        {
            this.pendingCheckedState = checked;
        } else
        {
            if (adapter != null)
            {
                adapter.setChecked(checked);
            }
        }
    }


    /**
     * Searches outward from the current centre, checking the lower position before the higher one
     * at each distance, up to itemCount steps each way; returns the first match, negated when
     * isReversed, or Integer.MIN_VALUE when nothing matches or adapter or layout manager is
     * missing.
     */
    public int findPositionForWordId(int wordId)
    {
        // Fixed to SD_ANY, so both directions are searched at every step.
        final ScrollDirection scrollDirection = ScrollDirection.SD_ANY;
        if (adapter == null || layoutManager == null)
        {
            return Integer.MIN_VALUE;
        }

        final int itemsTotal = adapter.itemCount;
        final int firstItemPosition = this.layoutManager.findFirstVisibleItemPosition();
        // With nothing visible the search starts from the middle of the adapter's items.
        final int firstFullItemPosition = (firstItemPosition == RecyclerView.NO_POSITION) ? (this.adapter.itemCount / 2) : firstItemPosition + (this.visibleHalfCount - this.adapter.positionOffset);
        int value = Integer.MIN_VALUE;
        for (int i = 0; i < itemsTotal; i++)
        {
            if (scrollDirection == ScrollDirection.SD_START || scrollDirection == ScrollDirection.SD_ANY)
            {
                final int pos = firstFullItemPosition - i;
                if (adapter.getItem(pos).key == wordId)
                {
                    value = (pos - 0 * itemsTotal);
                    break;
                }
            }
            if (scrollDirection == ScrollDirection.SD_END || scrollDirection == ScrollDirection.SD_ANY)
            {
                final int pos = firstFullItemPosition + i;
                if (adapter.getItem(pos).key == wordId)
                {
                    value = (0 * itemsTotal + pos);
                    break;
                }
            }
        }
        // MIN_VALUE with reversal gives MIN_VALUE again, since negating it overflows to itself, so
        // callers' not-found checks still hold.
        return value * (!isReversed ? 1 : -1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The default handling runs first so scrolling and flinging start before any snap
        // decision.
        boolean value = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
        {
            // Only snaps when no fling or scroll is running; a fling is left to finish on its own.
            if (getScrollState() == SCROLL_STATE_IDLE)
            {
                smoothScrollToPosition(getFixScrollPos());
            }
        }
        return value;
    }

    /**
     * Picks the item to snap to: the first child unless more than half of it is off-screen, e.g.
     * width 300 and left -160 gives the next item.
     */
    private int getFixScrollPos()
    {
        if (this.getChildCount() == 0)
        {
            return 0;
        }
        View child = this.getChildAt(0);
        int itemPos = this.getChildLayoutPosition(child);
        if (this.getLayoutManager().canScrollHorizontally() && Math.abs(child.getLeft()) > child.getMeasuredWidth() / 2)
        {
            itemPos++;
            return itemPos;
        } else if (this.getLayoutManager().canScrollVertically() && Math.abs(child.getTop()) > child.getMeasuredHeight() / 2)
        {
            itemPos++;
            return itemPos;
        }
        return itemPos;
    }

    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener listener)
    {
        // Stored instead of registered; the inner ScrollListener forwards to it after the
        // carousel's own handling.
        scrollListener = listener;
    }

    public void setOnScrollListener(CentralScrollListener listener)
    {
        centralScrollListener = listener;
    }

    /**
     * The strip background moves opposite to dx, and the central item is tracked only when the
     * adapter's cache is off; the plain listener is called last.
     */
    public static void dispatchScrolled(ISRecyclerView cs, RecyclerView recyclerView, int dx, int dy)
    {
        if (cs.centralScrollListener != null)
        {
            // The central listener must be an ItemStripFragment. The strip's background is
            // scrolled opposite to dx.
            final ItemStripFragment strip = (ItemStripFragment) cs.centralScrollListener;
            strip.backgroundView.scrollBy(-dx);
            if (!strip.adapter.isCacheEnabled())
            {
                final int centralItem = strip.recyclerView.getCurrentCentralItem();
                if (centralItem != strip.lastCentralItem)
                {
                    strip.lastCentralItem = centralItem;
                    // Central item left the strip's range: move the first level strip to the matching parent item
                    if (centralItem < strip.pendingStart || centralItem > strip.pendingEnd)
                    {
                        WeakReference<ItemStripFragment.ItemStripHost> callbackRef = strip.listenerRef;
                        if (callbackRef != null && callbackRef.get() != null)
                        {
                            ItemStripFragment.ItemStripHost callback = strip.listenerRef.get();
                            CategoryLoader2.ImageLevel level = strip.type;
                            SnapshotEntry entry = strip.adapter.getItem(centralItem);
                            // The host must be a CategoryPlayFragment holding a first-level strip
                            // under IS_L1, or this cast fails.
                            ItemStripFragment firstLevelStrip = ((CategoryPlayFragment) callback).fragments.get(CategoryLoader2.ImageLevel.IS_L1);
                            // Only a second-level strip drives the first level: its parentId is
                            // looked up there and that strip is centred on it.
                            if (level == CategoryLoader2.ImageLevel.IS_L2)
                            {
                                int parentKey = entry.parentId;
                                int pos = firstLevelStrip.recyclerView.findPositionForWordId(parentKey);
                                if (pos != Integer.MIN_VALUE)
                                {
                                    firstLevelStrip.setCentralPosition(pos, true, true);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (cs.scrollListener != null)
        {
            cs.scrollListener.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * On idle, the list is re-centred, the centred item selected and other checked items animated
     * back, then the fragment and the plain listener are told, in that order.
     */
    public static void dispatchScrollStateChanged(ISRecyclerView sr, RecyclerView recyclerView, int newState)
    {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && sr.adapter != null)
        {
            int curPosition = sr.getCurrentCentralItemInternal();
            sr.adapter.getItemCount();
            final int itemCount = sr.adapter.itemCount;
            // Re-centre the circular list when it drifts towards its ends
            if (curPosition < 107374182 || curPosition > 966367641)
            {
                // The modulo maps the position back to an item index, which setCentralItem shifts
                // by positionOffset again, moving the view back near the middle of its range.
                sr.setCentralItem(curPosition % itemCount, false);
            }
        }
        if (sr.adapter != null && sr.layoutManager != null)
        {
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                final int centralPos = sr.getCurrentCentralItemInternal();
                final View centralView = sr.layoutManager.findViewByPosition(centralPos);
                if (sr.adapter.isCacheEnabled())
                {
                    // Taken before the items may be swapped below, so the same entry can be found
                    // in the restored list by its key.
                    SnapshotEntry entryForCache =
                            sr.adapter.getItem(centralPos);
                    if (sr.adapter.cacheEnabled)
                    {
                        sr.adapter.cacheEnabled = false;
                        List<SnapshotEntry> savedPreviousItems = sr.adapter.previousItems;
                        if (savedPreviousItems != null)
                        {
                            // The saved item list replaces the cached one once, and the highlight
                            // is cleared with it.
                            sr.adapter.setItems(savedPreviousItems);
                            sr.adapter.previousItems = null;
                            sr.adapter.highlightPosition = -1;
                        }
                    }
                    final int pos = sr.findPositionForWordId(entryForCache.key);
                    if (pos != Integer.MIN_VALUE)
                    {
                        // The entry's new position is centred; if its key is gone, the position
                        // already under the centre is selected instead.
                        sr.setCentralItem(pos, false);
                    } else
                    {
                        sr.adapter.selectItem(centralPos, (RatingListAdapter.ItemViewHolder) sr.getChildViewHolder(centralView), true);
                    }
                } else
                {
                    sr.adapter.selectItem(centralPos, (RatingListAdapter.ItemViewHolder) sr.getChildViewHolder(centralView), true);
                }
                for (int i = 0; i < sr.layoutManager.getChildCount(); i++)
                {
                    RatingListAdapter.ItemViewHolder holder = (RatingListAdapter.ItemViewHolder) sr.getChildViewHolder(sr.layoutManager.getChildAt(i));
                    if (holder.getAdapterPosition() != sr.adapter.selectedPosition)
                    {
                        // Any non-selected child still showing its checked drawable is
                        // transitioned back so only the selected item looks checked.
                        if (holder.itemImage.getDrawableChecked())
                        {
                            holder.itemImage.runTransition(true, false);
                        }
                    }
                }
            }
        }
        if (sr.centralScrollListener != null)
        {
            ((ItemStripFragment) sr.centralScrollListener).onCentralScrollStateChanged(recyclerView, newState);
        }
        if (sr.scrollListener != null)
        {
            sr.scrollListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        Bundle savedState = new Bundle();
        savedState.putParcelable("instanceState", superState);
        if (this.layoutManager != null && this.adapter != null)
        {
            // Saved as an item index, without positionOffset, together with the word id that
            // restore actually uses.
            savedState.putInt("si1", lastCentralPosition - this.adapter.positionOffset);
            savedState.putInt("si2", centralWordId);
        }
        if (this.adapter != null)
        {
            savedState.putInt("isra_is1", this.adapter.selectedPosition);
            savedState.putBoolean("isra_is2", this.adapter.checked);
        }
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle savedState = (Bundle) state;
            Parcelable superState = savedState.getParcelable("instanceState");
            super.onRestoreInstanceState(superState);

            if (this.adapter != null)
            {
                adapter.restoreState(savedState);
            }

            int si2Value = savedState.getInt("si2"); // centralWordId
            // Only a positive word id is restored; 0 is what getInt returns when the key is
            // absent.
            if (si2Value > 0)
            {
                setPendingPositionWordId(si2Value);
            }
        } else
        {
            super.onRestoreInstanceState(state);
        }

    }

    /**
     * Centres the word now if it can be found, otherwise keeps it until setLayoutManager or the
     * next call.
     */
    public void setPendingPositionWordId(int wordId)
    {
        if (layoutManager != null)
        {
            int pos = findPositionForWordId(wordId);
            if (pos != Integer.MIN_VALUE)
            {
                setCentralItem(pos, false);
            } else
            {
                pendingWordId = wordId;
            }
        } else
        {
            pendingWordId = wordId;
        }
    }

    public enum ScrollDirection
    {
        SD_START,
        SD_END,
        SD_ANY
    }

    private double getSplineFlingDistance(int velocity)
    {
        double totalDistance;
        // Log of the velocity scaled by friction and the density coefficient; raising it by
        // r/(r-1) via exp and scaling back gives a distance that grows faster than the velocity.
        double logPos = Math.log(Math.abs((double) velocity) * 0.35f / (ViewConfiguration.getScrollFriction() * physicalCoefficient));
        totalDistance = Math.exp(((double) decelerationRate / ((double) decelerationRate - 1.0)) * logPos) * (ViewConfiguration.getScrollFriction() * physicalCoefficient);
        return totalDistance;
    }

}
