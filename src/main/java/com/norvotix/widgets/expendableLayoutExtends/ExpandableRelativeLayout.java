/*
 * Animates this layout's height, or its width when horizontal, between a closed size and the full
 * size of its children, and fades the rows of a separately supplied LinearLayout in or out one by
 * one while it does so. The first measure pass records each child's cumulative end offset in
 * childOffsets and takes the last offset as fullSize, then applies the starting size from the
 * expanded flag, attribute positions or restored state. expand, collapse and the animateTo methods
 * build a ValueAnimator through createAnimator, and its update listener resizes the layout and
 * calls animateChildAt as the elapsed fraction crosses each item. The animating flag blocks new
 * animations until the running one ends, and onAnimationEnd derives expanded and reports to the
 * listener.
 */
package com.norvotix.widgets.expendableLayoutExtends;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvotix.finnish.R;

import java.util.ArrayList;
import java.util.List;

import expandablelayout.ExpandListener;
import expandablelayout.ExpandableSavedState;
import expandablelayout.InterpolatorFactory;

import styleable.ExpandableStyleable;

/**
 * Fields are public and mutable, so any caller can change animation state between frames; the
 * animation code reads them live on every update.
 */
public class ExpandableRelativeLayout extends RelativeLayout {
    /** Whether the layout has been expanded. */
    public boolean expanded;

    /** The orientation of the expandable. */
    public int orientation;

    /** The interpolator instance. */
    public TimeInterpolator interpolator = new LinearInterpolator();

    /** The duration of the expand/collapse animation. */
    public int duration;

    /** The listener reference. */
    public ExpandListener listener;

    /** Size of the layout when closed. */
    public int closePosition = 0;

    /** Modes */
    public final int modeExpand = 1;
    /**
     * Passed to createAnimator to choose whether the fade index counts up (expand) or down
     * (collapse).
     */
    public final int modeCollapse = 2;

    /**
     * Index of a child offset to jump to on the first measure; the attribute default
     * Integer.MAX_VALUE keeps it out of range, so the jump is skipped unless set.
     */
    public int initialPosition;
    /**
     * Size to jump to on the first measure; the attribute default Integer.MIN_VALUE fails the
     * positive check in onMeasure, so it is skipped unless set.
     */
    public int openPosition;
    /**
     * Total child length including margins, equal to the last entry of childOffsets; it is the
     * target of expand.
     */
    public int fullSize = 0;

    /**
     * When set by setLayoutCloseSize, getCurrentPosition reports closeSize instead of the measured
     * size; the flag is cleared when an animation starts and closeSize when it ends.
     */
    public boolean hasCloseSize = false;
    public int closeSize = 0;
    /**
     * False until onMeasure has applied the starting size once; setExpanded clears it so the next
     * pass resizes again without animating.
     */
    public boolean measured = false;
    /**
     * Set once offsets produce a positive fullSize, after which onMeasure stops recomputing them.
     */
    public boolean childrenMeasured = false;

    /**
     * Restored state whose size overrides the starting size; it is applied only in a measure pass
     * where measured is still false.
     */
    public ExpandableSavedState savedState;
    /**
     * Entry i is the end of child i measured from the start of the layout, margins included.
     */
    public List<Integer> childOffsets;
    /**
     * True from animation start to end; expand, collapse and the animateTo methods return at once
     * while it is set.
     */
    public boolean animating = false;

    /**
     * itemCount bounds every loop over the container independently of its real child count;
     * container getChildAt returns null past the end, and those nulls are skipped.
     */
    public int itemCount;
    public LinearLayout container;
    /**
     * Target size of the last expand; collapse divides it by itemCount to estimate one item's size
     * and skips fading while it is 0.
     */
    public float lastTarget = 0;
    /**
     * Index last faded by animateChildAt, or -1 when none, used to catch up one skipped item.
     */
    public int lastAnimatedIndex = -1;
    /**
     * startIndex from the previous frame, so each item fades once instead of on every frame; reset
     * to -1 when an animation completes.
     */
    public int lastUpdateIndex = -1;

    /**
     * Instantiates a new expandable layout.
     *
     * @param context the context.
     */
    public ExpandableRelativeLayout(final Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new expandable layout.
     *
     * @param context the context.
     * @param attrs   the attributes of the XML tag that is inflating the view.
     */
    public ExpandableRelativeLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new expandable layout.
     *
     * @param context      the context.
     * @param attrs        the attributes of the XML tag that is inflating the view.
     * @param defStyleAttr an attribute in the current theme that contains a reference to a style resource
     *                     that supplies default values for the view. Can be 0 to not look for defaults.
     */
    public ExpandableRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // childOffsets must exist before the first onMeasure, which clears and fills it.
        super(context, attrs, defStyleAttr);
        childOffsets = new ArrayList<>();
        // Attributes are read last so they overwrite field initialisers such as the
        // LinearInterpolator.
        readAttributes(context, attrs, defStyleAttr);
    }

    public int getClosePosition() {
        return closePosition;
    }

    /**
     * Reports closeSize while an override is active, otherwise the measured size along the current
     * orientation, not the layout params value.
     */
    public int getCurrentPosition() {
        if (hasCloseSize) {
            return closeSize;
        } else {
            return isVertical() ? getMeasuredHeight() : getMeasuredWidth();
        }
    }

    /**
     * Only changes the layout params; it does not request a layout itself, which suits its callers
     * inside onMeasure.
     */
    private void setLayoutSize(int size) {
        if (isVertical()) {
            getLayoutParams().height = size;
        } else {
            getLayoutParams().width = size;
        }
    }

    /**
     * Collapses the layout.
     */
    public void collapse() {
        // A collapse requested during a running animation is dropped, not queued.
        if (animating) {
            return;
        }

        // createAnimator returns null when either size is negative, for example a negative
        // closePosition, and then nothing starts.
        ValueAnimator animator = createAnimator(getCurrentPosition(), closePosition, duration, interpolator, modeCollapse);
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Creates the size animator; while it runs, the items of the container are faded in or out one by one.
     */
    public final ValueAnimator createAnimator(int sizeFrom, int sizeTo, long duration, TimeInterpolator interpolator, final int mode) {
        // Returning null lets callers skip starting; ValueAnimator.ofInt would otherwise animate
        // through negative sizes.
        if (sizeFrom < 0 || sizeTo < 0) {
            return null;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(sizeFrom, sizeTo);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final int animatedValue = ((int) valueAnimator.getAnimatedValue());
                float animatedPercent;
                if (mode == modeExpand) {
                    // The fade progress is elapsed time over duration, ignoring the interpolator:
                    // with duration 300 and 150 ms played it is 0.5. Collapse uses 1 minus that,
                    // so it runs from 1 down to 0.
                    animatedPercent = (100.0f / valueAnimator.getDuration()) * valueAnimator.getCurrentPlayTime() / 100;
                } else {
                    animatedPercent = 1 - (100.0f / valueAnimator.getDuration()) * valueAnimator.getCurrentPlayTime() / 100;
                }

                // Writing the params and calling requestLayout each frame makes the parent re-lay
                // out this view at the animated size.
                if (isVertical()) {
                    getLayoutParams().height = animatedValue;
                } else {
                    getLayoutParams().width = animatedValue;
                }
                requestLayout();

                // Index where the end-of-animation loop starts setting final visibility; it stays
                // 0 if the collapse branch below does not run.
                int indexS = 0;
                if (mode == modeExpand) {
                    // Remembered so a later collapse can estimate the size of one item.
                    lastTarget = sizeTo;
                    int viewCount = itemCount;
                    // With 4 items and progress 0.5, startIndex is 2 - 1 = 1; below 0.25 it is -1,
                    // so no item fades yet, and at 1.0 it reaches 3, the last item.
                    int startIndex = (int) (viewCount * animatedPercent) - 1;
                    if (startIndex != lastUpdateIndex) {
                        // The index is recorded even when out of range, so the same value does not
                        // retrigger on the next frame.
                        if (startIndex >= 0 && startIndex < viewCount) {
                            animateChildAt(viewCount, startIndex, mode);
                        }
                        lastUpdateIndex = startIndex;
                    }

                    indexS = startIndex;
                    if (animatedPercent >= 1) {
                        lastUpdateIndex = -1;
                    }
                } else {
                    int viewCount = itemCount;
                    // Without items or a prior expand there is no per-item size, so collapse
                    // resizes without fading.
                    if (viewCount > 0 && lastTarget > 0) {
                        if (closeSize > 0) {
                            // With an override size, viewCount becomes the number of items that
                            // fit in sizeFrom: lastTarget 400 over 4 items gives 100 each, so
                            // sizeFrom 250 yields 2.
                            viewCount = (int) (sizeFrom / ((int) lastTarget / viewCount));
                        }
                        // Because progress falls, the index counts down: 4 items at 0.75 gives 3 -
                        // 1 = 2.
                        int startIndex = (int) (viewCount * animatedPercent) - 1;
                        if (startIndex != lastUpdateIndex) {
                            if (startIndex >= 0 && startIndex < viewCount) {
                                animateChildAt(viewCount, startIndex, mode);
                            }
                            lastUpdateIndex = startIndex;
                        }

                        indexS = startIndex;
                        if (animatedPercent <= 0) {
                            lastUpdateIndex = -1;
                        }
                    }
                }

                // visible means the animation has reached its end (expand at 1 or above, collapse
                // at 0 or below); visibility is the state the remaining items are left in.
                boolean visible = false;
                int visibility = View.INVISIBLE;
                if (mode == modeExpand) {
                    visible = animatedPercent >= 1;
                    visibility = View.VISIBLE;
                } else {
                    visible = animatedPercent <= 0;
                    visibility = View.INVISIBLE;
                }

                // At the end of the animation the remaining items get their final visibility
                if (visible && container != null) {
                    // After expand indexS is itemCount - 1, so only the last item is set; after
                    // collapse it is -1, so every item is set, index -1 yielding a null child that
                    // is skipped.
                    for (int i = indexS; i < itemCount; i++) {
                        View child = container.getChildAt(i);
                        if (child != null) {
                            View layoutOneChild = child.findViewById(R.id.layoutParentOne);
                            View layoutTwoChild = child.findViewById(R.id.layoutParentTwo);
                            View layoutThirdChild = child.findViewById(R.id.layoutParentThree);
                            // Rows without any of the three parent ids are shown or hidden whole;
                            // otherwise only the subtopicView inside each parent found is changed.
                            if (layoutOneChild == null && layoutTwoChild == null && layoutThirdChild == null) {
                                child.setVisibility(visibility);
                            } else {
                                if (layoutOneChild != null) {
                                    View subtopicType = layoutOneChild.findViewById(R.id.subtopicView);
                                    if (subtopicType != null) {
                                        subtopicType.setVisibility(visibility);
                                    }
                                }
                                if (layoutTwoChild != null) {
                                    View subtopicType = layoutTwoChild.findViewById(R.id.subtopicView);
                                    if (subtopicType != null) {
                                        subtopicType.setVisibility(visibility);
                                    }
                                }
                                if (layoutThirdChild != null) {
                                    View subtopicType = layoutThirdChild.findViewById(R.id.subtopicView);
                                    if (subtopicType != null) {
                                        subtopicType.setVisibility(visibility);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Per the Animator contract onAnimationEnd still follows a cancel, so state is
                // reset there in both cases.
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Clearing the override here means getCurrentPosition uses the measured size while
                // the animation runs; closeSize itself stays until the end for the collapse item
                // count.
                hasCloseSize = false;
                animating = true;
                if (listener == null) {
                    return;
                }
                listener.onAnimationStart();
                // onPreOpen wins when fullSize equals closePosition; a target matching neither,
                // such as a mid position, fires only onAnimationStart.
                if (fullSize == sizeTo) {
                    listener.onPreOpen();
                } else if (closePosition == sizeTo) {
                    listener.onPreClose();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hasCloseSize = false;
                animating = false;
                closeSize = 0;
                // expanded follows the final params size, not the mode, so animating to any size
                // above closePosition counts as expanded.
                int sizeF = isVertical() ? getLayoutParams().height : getLayoutParams().width;
                expanded = sizeF > closePosition;

                if (listener != null) {
                    listener.onAnimationEnd();
                }
                // onOpened and onClosed fire only when the end size equals fullSize or
                // closePosition exactly.
                if (sizeF == fullSize) {
                    if (listener != null) {
                        listener.onOpened();
                    }
                } else if (sizeF == closePosition) {
                    if (listener != null) {
                        listener.onClosed();
                    }
                }
                // Restores all items after an expand; it does nothing after a collapse.
                initializeItems(mode);
            }
        });
        return animator;
    }

    /**
     * Expands the layout.
     */
    public void expand() {
        if (animating) {
            return;
        }

        int fromSize = getCurrentPosition();
        // When already fully open, the expand restarts from 0 so it still animates: with fullSize
        // 400 and current 400, it runs 0 to 400.
        fromSize = fromSize == fullSize ? 0 : fromSize;

        ValueAnimator animator = createAnimator(fromSize, fullSize, duration, interpolator, modeExpand);
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the children's measured sizes are available for the offsets.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Offsets are cached once fullSize is positive, so later changes in child size do not
        // update fullSize or childOffsets.
        if (!childrenMeasured) {
            childOffsets.clear();

            // Cumulative end offset of every child, margins included
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // LayoutParams here resolves to RelativeLayout.LayoutParams, which carries the
                // margins read below.
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                int size;
                int margin;
                if (isVertical()) {
                    size = child.getMeasuredHeight();
                    margin = params.topMargin + params.bottomMargin;
                } else {
                    size = child.getMeasuredWidth();
                    margin = params.leftMargin + params.rightMargin;
                }
                int previousSize = (i > 0) ? childOffsets.get(i - 1) : 0;
                // Children of 50 and 80 with 10 of margin each give offsets 60 and 150.
                childOffsets.add(size + previousSize + margin);
            }

            if (childOffsets != null && !childOffsets.isEmpty()) {
                fullSize = childOffsets.get(childOffsets.size() - 1);
            }
            // If every child still measures 0, the flag stays false and the offsets are rebuilt on
            // the next pass.
            if (fullSize > 0) {
                childrenMeasured = true;
            }
        }

        // The starting size below is applied once per reset of measured, so animated sizes are not
        // overwritten by later measure passes.
        if (measured) {
            return;
        }

        if (expanded) {
            setLayoutSize(fullSize);
        } else {
            setLayoutSize(closePosition);
        }

        int childOffsetsSize = childOffsets.size();
        if (childOffsetsSize > initialPosition && childOffsetsSize > 0) {
            // Zero-duration animation to the chosen child's offset; with the default MAX_VALUE the
            // size check fails and this is skipped.
            animateToChildOffset(initialPosition, 0, null);
        }

        // Jumps to openPosition only when it is positive and no larger than fullSize.
        if (openPosition > 0 && fullSize >= openPosition && fullSize > 0) {
            animateToPosition(openPosition, 0, null);
        }

        measured = true;

        if (savedState == null) {
            return;
        }
        // A restored size replaces whatever the steps above chose.
        setLayoutSize(savedState.getSize());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States of other types go straight to the superclass.
        if (!(state instanceof ExpandableSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        ExpandableSavedState savedState = (ExpandableSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Kept for onMeasure, which applies its size on the next pass where measured is false.
        this.savedState = savedState;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ExpandableSavedState savedState = new ExpandableSavedState(superState);
        // Saves the override size when one is active, else the measured size.
        savedState.setSize(getCurrentPosition());
        return savedState;
    }

    /**
     * finding the view by this index and returning the offset of it.
     *
     * @param index the item index
     * @return the offset
     */
    public int getChildOffset(int index) {
        // Valid indices are 0 to childOffsets.size() - 1, so this throws before the first measure
        // pass fills the list.
        if (index < 0 || childOffsets.size() <= index) {
            throw new IllegalArgumentException("There aren't the view having this index.");
        }
        return childOffsets.get(index);
    }

    public final void readAttributes(final Context context, final AttributeSet attributeSet, final int defStyle) {
        // Values are read by their position in the ExpandableStyleable.expandableLayout array;
        // defaults are 300 ms, collapsed, vertical, both positions disabled and interpolator type
        // 8 passed to InterpolatorFactory.
        TypedArray arr = context.obtainStyledAttributes(attributeSet, ExpandableStyleable.expandableLayout, defStyle, 0);
        duration = arr.getInteger(2, 300);
        expanded = arr.getBoolean(3, false);
        orientation = arr.getInteger(5, LinearLayout.VERTICAL);
        initialPosition = arr.getInteger(0, Integer.MAX_VALUE);
        openPosition = arr.getInteger(1, Integer.MIN_VALUE);
        interpolator = InterpolatorFactory.createInterpolator(arr.getInteger(4, 8));
        // The TypedArray must be recycled after the reads above and not used again.
        arr.recycle();
    }

    /**
     * Returns true if the layout is expanded.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Sets the closed position size.
     */
    public void setClosePosition(int closePosition) {
        // Takes effect at the next collapse or toggle; the current size is not changed.
        this.closePosition = closePosition;
    }

    /**
     * Sets the closed position index.
     */
    public void setClosePositionIndex(int index) {
        // Requires measured offsets; with offsets 60 and 150, index 1 closes to 150, and an
        // out-of-range index throws.
        closePosition = getChildOffset(index);
    }

    /**
     * Sets the duration of the expand/collapse animation.
     */
    public void setDuration(final int duration) {
        // Zero is accepted, giving an instant resize.
        if (duration >= 0) {
            this.duration = duration;
        } else {
            throw new IllegalArgumentException("Animators cannot have negative duration: " + duration);
        }
    }

    /**
     * Sets whether this layout is expanded.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Clearing measured makes the next onMeasure apply fullSize or closePosition directly,
        // without animation.
        measured = false;
        requestLayout();
    }

    /**
     * Sets the interpolator for the expand/collapse animation.
     */
    public void setInterpolator(final TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Overrides the size reported by getCurrentPosition until the next animation starts, and
     * scales the collapse fade count in createAnimator.
     */
    public void setLayoutCloseSize(int size) {
        closeSize = size;
        hasCloseSize = true;
    }


    /**
     * Sets the listener.
     */
    public void setListener(final ExpandListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the orientation of the layout.
     */
    public void setOrientation(final int orientation) {
        // Cached offsets are not recomputed, so changing orientation after measuring keeps the old
        // fullSize.
        this.orientation = orientation;
    }

    /**
     * Checks whether layout's orientation is horizontal or vertical.
     */
    public final boolean isVertical() {
        // Any value other than LinearLayout.VERTICAL is treated as horizontal.
        return orientation == LinearLayout.VERTICAL;
    }

    /**
     * Sets the specified width or height gradually.
     */
    public void animateToPosition(int position, long duration, TimeInterpolator interpolator) {
        if (animating) {
            return;
        }
        // Targets outside 0 to fullSize are ignored; collapse mode is used even when the target is
        // larger than the current size.
        if (position >= 0 && fullSize >= position) {
            ValueAnimator animator = createAnimator(getCurrentPosition(), position, duration, interpolator, modeCollapse);
            if (animator != null) {
                animator.start();
            }
        }
    }

    /**
     * Animates the size to the offset of the child at the given index.
     */
    public void animateToChildOffset(int index, long duration, TimeInterpolator interpolator) {
        if (animating) {
            return;
        }
        // index must be within childOffsets, otherwise List.get throws IndexOutOfBoundsException.
        ValueAnimator animator = createAnimator(getCurrentPosition(), childOffsets.get(index), duration, interpolator, modeCollapse);
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Without a container the layout still resizes, but no items fade and initializeItems does
     * nothing.
     */
    public void setContainer(int _itemCount, LinearLayout _container) {
        itemCount = _itemCount;
        container = _container;
    }

    /**
     * Fades the item at the given index in (expand) or out (collapse), catching up a skipped neighbour.
     */
    public final void animateChildAt(final int viewCount, final int startIndex, int mode) {
        // Expand fades in over 200 ms after a 150 ms delay; collapse fades out over 150 ms
        // immediately.
        long durationA = 200, startOffetA = 150;
        int from = 1, to = 0;
        if (mode == modeCollapse) {
            from = 0;
            to = 1;
            durationA = 150;
            startOffetA = 0;
        }
        // Arguments are passed as (to, from), so expand builds 0 to 1 alpha and collapse 1 to 0.
        Animation alphaAnimation = new AlphaAnimation(to, from);
        alphaAnimation.setDuration(durationA);
        alphaAnimation.setStartOffset(startOffetA);
        int visibility = View.VISIBLE;
        if (mode == modeExpand) {
            alphaAnimation.setInterpolator(new AccelerateInterpolator());
        } else {
            alphaAnimation.setInterpolator(new LinearInterpolator());
            visibility = View.INVISIBLE;
        }

        // A single Animation instance is shared by every view it is applied to in this call.
        applyChildAnimation(alphaAnimation, startIndex, visibility);

        if (mode == modeExpand) {
            if (lastAnimatedIndex == -1) {
                lastAnimatedIndex = startIndex;
            } else if (startIndex - lastAnimatedIndex > 1) {
                applyChildAnimation(alphaAnimation, startIndex - 1, visibility);
            }
        } else {
            if (lastAnimatedIndex == -1) {
                lastAnimatedIndex = startIndex;
            } else if (lastAnimatedIndex - startIndex > 1) {
                applyChildAnimation(alphaAnimation, startIndex + 1, visibility);
            }
        }
        lastAnimatedIndex = startIndex;
        // Reaching the last index resets the tracker so the next animation starts without a
        // previous index.
        if (startIndex == viewCount - 1) {
            lastAnimatedIndex = -1;
        }
    }

    public final void applyChildAnimation(Animation alphaAnimation, int startIndex, int visibility) {
        if (container != null) {
            View child = container.getChildAt(startIndex);
            if (child != null) {
                View layoutOneChild = child.findViewById(R.id.layoutParentOne);
                View layoutTwoChild = child.findViewById(R.id.layoutParentTwo);
                View layoutThirdChild = child.findViewById(R.id.layoutParentThree);
                if (layoutOneChild == null && layoutTwoChild == null && layoutThirdChild == null) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    // Height is set to WRAP_CONTENT before fading so the item takes its content
                    // height again.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    child.setLayoutParams(params);

                    // The final visibility is set before the fade starts, so a fading-out item is
                    // already INVISIBLE when the animation finishes.
                    child.setVisibility(visibility);
                    child.startAnimation(alphaAnimation);
                } else {
                    if (layoutOneChild != null) {
                        View subtopicType = layoutOneChild.findViewById(R.id.subtopicView);
                        if (subtopicType != null) {
                            ViewGroup.LayoutParams params = subtopicType.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            subtopicType.setLayoutParams(params);

                            subtopicType.setVisibility(visibility);
                            subtopicType.startAnimation(alphaAnimation);
                        }
                    }
                    if (layoutTwoChild != null) {
                        View subtopicType = layoutTwoChild.findViewById(R.id.subtopicView);
                        if (subtopicType != null) {
                            ViewGroup.LayoutParams params = subtopicType.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            subtopicType.setLayoutParams(params);

                            subtopicType.setVisibility(visibility);
                            subtopicType.startAnimation(alphaAnimation);
                        }
                    }
                    if (layoutThirdChild != null) {
                        View subtopicType = layoutThirdChild.findViewById(R.id.subtopicView);
                        if (subtopicType != null) {
                            ViewGroup.LayoutParams params = subtopicType.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            subtopicType.setLayoutParams(params);

                            subtopicType.setVisibility(visibility);
                            subtopicType.startAnimation(alphaAnimation);
                        }
                    }
                }
            }
        }
    }

    /**
     * After expanding, makes every item fully visible again.
     */
    public final void initializeItems(int mode) {
        // Runs only after an expand, clearing any alpha or visibility left from fades for every
        // item up to itemCount.
        if (mode == modeExpand && container != null) {
            for (int i = 0; i < itemCount; i++) {
                View child = container.getChildAt(i);
                if (child != null) {
                    View layoutOneChild = child.findViewById(R.id.layoutParentOne);
                    View layoutTwoChild = child.findViewById(R.id.layoutParentTwo);
                    View layoutThirdChild = child.findViewById(R.id.layoutParentThree);
                    if (layoutOneChild == null && layoutTwoChild == null && layoutThirdChild == null) {
                        child.setVisibility(View.VISIBLE);
                        child.setAlpha(1);

                        ViewGroup.LayoutParams params = child.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        child.setLayoutParams(params);
                    } else {
                        if (layoutOneChild != null) {
                            View subtopicType = layoutOneChild.findViewById(R.id.subtopicView);
                            if (subtopicType != null) {
                                subtopicType.setVisibility(View.VISIBLE);
                                subtopicType.setAlpha(1);

                                ViewGroup.LayoutParams params = subtopicType.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                subtopicType.setLayoutParams(params);
                            }
                        }
                        if (layoutTwoChild != null) {
                            View subtopicType = layoutTwoChild.findViewById(R.id.subtopicView);
                            if (subtopicType != null) {
                                subtopicType.setVisibility(View.VISIBLE);
                                subtopicType.setAlpha(1);

                                ViewGroup.LayoutParams params = subtopicType.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                subtopicType.setLayoutParams(params);
                            }
                        }
                        if (layoutThirdChild != null) {
                            View subtopicType = layoutThirdChild.findViewById(R.id.subtopicView);
                            if (subtopicType != null) {
                                subtopicType.setVisibility(View.VISIBLE);
                                subtopicType.setAlpha(1);

                                ViewGroup.LayoutParams params = subtopicType.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                subtopicType.setLayoutParams(params);
                            }
                        }
                    }
                }
            }
        }
    }

    public void toggle() {
        // Collapses when larger than closePosition, otherwise expands; during an animation both
        // calls are ignored.
        if (closePosition < getCurrentPosition()) {
            collapse();
        } else {
            expand();
        }
    }
}
