package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import unnamed.AppUtils;
import unnamed.LayoutPositionUpdater;
import unnamed.SavedStateCreator;
import unnamed.VocabFragment;

/**
 * LinearLayout whose children trade places on a swipe. Only the child at enabledViewIndex is
 * enabled.
 */
public class DynamicPosLayout extends LinearLayout {

    /**
     * Child ids are saved in display order, so a restore can re-add the same children in their
     * swapped order.
     */
    public static class SavedState implements Parcelable {
        public int[] childIds;
        public Parcelable superState;

        public static final ClassLoaderCreator<SavedState> CREATOR = new SavedStateCreator();

        public SavedState(Parcelable p, int[] ids) {
            superState = p;
            childIds = ids;
        }

        public SavedState(Parcel in, ClassLoader loader) {
            // A null loader falls back to this class's loader.
            superState = in.readParcelable(loader != null ? loader : SavedState.class.getClassLoader());
            // Read order must mirror writeToParcel: super state, count, then ids. The count sizes
            // the array readIntArray fills.
            int count = in.readInt();
            childIds = new int[count];
            in.readIntArray(childIds);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(superState, flags);
            out.writeInt(childIds.length);
            out.writeIntArray(childIds);
        }
    }

    /**
     * Define supported swipe directions. When a swipe is detected, this indicates where to move
     * the new content.
     */
    public enum SwipeDirection {
        D_LEFT, D_RIGHT, D_UP, D_DOWN
    }

    /**
     * Animations performed when swapping View positions.
     */
    public static class SwipeAnimation extends Animation {

        public int direction;

        public View fromView;
        public View toView;
        public int fromIndex;
        public int toIndex;
        private boolean horizontal;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        public SwipeAnimation(DynamicPosLayout parent) {
            WeakReference<DynamicPosLayout> wdpl = new WeakReference<>(parent);

            // general properties
            setDuration(500);
            setInterpolator(new AccelerateDecelerateInterpolator());

            horizontal = parent.horizontal;

            // -1 in right-to-left horizontal layouts flips the sign of every translation below.
            direction = horizontal && AppUtils.isRtlView(parent) ? -1 : 1;
        }

        private void shift(View v, float offset) {
            if (horizontal) {
                v.setTranslationX(offset);
            } else {
                v.setTranslationY(offset);
            }
        }

        private int size(View v) {
            return horizontal ? v.getWidth() : v.getHeight();
        }

        /*
         * Extract current View region in pixels.
         */
        public final RectF getViewRect(View v) {
            if (v == null) {
                return null;
            } else {
                return new RectF(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            }
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            final int index_diff = this.toIndex - this.fromIndex;

            // Example with direction 1, width 300 and interpolatedTime 0.5: fromView moves 150 px
            // right and toView 150 px left. At 1.0 each sits in the other's slot.
            if (index_diff == 1) {
                // moving FORWARD (e.g. animate to NEXT)

                // shift OUT the current view
                shift(fromView, this.direction * interpolatedTime * size(fromView));

                // shift IN the new view
                shift(toView, this.direction * -interpolatedTime * size(fromView));

            } else if (index_diff == -1) {
                // moving BACKWARD (e.g. animate to PREVIOUS)

                // shift OUT the current view
                shift(fromView, this.direction * -interpolatedTime * size(toView));

                // shift IN the new view
                shift(toView, this.direction * interpolatedTime * size(toView));

            } else {

                // animate generic swap, split at 50% of the interpolation time
                if (interpolatedTime <= 0.5f) {
                    shift(fromView, this.direction * -interpolatedTime * size(fromView));
                    shift(toView, this.direction * interpolatedTime * size(toView));
                } else if (horizontal) {
                    fromView.setX(toView.getRight() - this.direction * interpolatedTime * toView.getWidth());
                    toView.setX(-fromView.getWidth() + this.direction * interpolatedTime * fromView.getWidth());
                } else {
                    fromView.setY(toView.getBottom() - this.direction * interpolatedTime * toView.getHeight());
                    toView.setY(-fromView.getHeight() + this.direction * interpolatedTime * fromView.getHeight());
                }

            }

        }
    }

    private static final String D_TAG = "DPL";

    public float touchSlop;
    public float downY;
    public float downX;
    public boolean swiping;
    public boolean horizontal;
    public SwipeAnimation currentAnimation;
    public int enabledViewIndex;

    public void setEventHandler(SwipeListener eventHandler) {
        this.eventHandler = new WeakReference<SwipeListener>(eventHandler);
    }

    public WeakReference<SwipeListener> eventHandler;

    public final void initLayout(Context context, AttributeSet attrs, int defStyle) {
        // initialize touch listener support and detection parameters
        downY = 0.0f;
        downX = 0.0f;
        // add touch gain
        touchSlop = (2 * ViewConfiguration.get(getContext()).getScaledTouchSlop());
        swiping = false;

        // initialize orientation
        horizontal = (getOrientation() == HORIZONTAL);

        // nullify current animation
        currentAnimation = null;

        // default enabled child view
        enabledViewIndex = 0;
        // Has no effect while there are no children. onLayout applies it again once they exist.
        updateChildEnabled();

        // set no initial event handler
        eventHandler = new WeakReference<SwipeListener>(null);
    }

    public interface SwipeListener {}

    public DynamicPosLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initLayout(context, attrs, defStyle);
    }

    public DynamicPosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout(context, attrs, 0);
    }

    public DynamicPosLayout(Context context) {
        super(context);

        initLayout(context, null, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DynamicPosLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        initLayout(context, attrs, defStyle);
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();

        // post a runnable to reposition the actual views.
        (new Handler()).post(new LayoutPositionUpdater(DynamicPosLayout.this));
    }

    /**
     * UX hook for animations.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

        // Each down resets swiping. Once a swipe is detected, later moves are ignored until the
        // next down.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // save the starting touch coordinates
            downY = motionEvent.getY();
            downX = motionEvent.getX();
            swiping = false;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !swiping) {

            // swipe detection
            float mY = motionEvent.getY();
            float mX = motionEvent.getX();
            SwipeDirection direction = null;
            // Horizontal is tested first. Vertical replaces it only if no horizontal move was
            // found or the layout is vertical, so a diagonal move counts as horizontal in a
            // horizontal layout.
            if (Math.abs(mX - downX) >= this.touchSlop) {
                direction = (mX > downX) ? SwipeDirection.D_RIGHT : SwipeDirection.D_LEFT;
            }

            // do not detect vertical swipe when this is an horizontal orientation.
            if (Math.abs(mY - downY) >= this.touchSlop) {
                if (direction == null || !horizontal) {
                    direction = (mY > downY) ? SwipeDirection.D_DOWN : SwipeDirection.D_UP;
                }
            }

            // delegate animation management to startView.
            if (direction != null) {
                swiping = true;
                // Prefers the child under the down point and falls back to the current point. If
                // both miss, switchView logs and returns, but the event is still intercepted.
                View startView = findChildAt(downX, downY);
                if (startView == null) {
                    startView = findChildAt(mX, mY);
                }
                switchView(startView, direction, true);
                return true;
            }

        }

        // delegate other events.
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Reapplied after every layout, since children are added after construction.
        updateChildEnabled();
    }

    @Override
    public void onRestoreInstanceState(Parcelable p) {
        // Mirrors onSaveInstanceState: with no children the state is neither wrapped nor
        // unwrapped.
        if (getChildCount() == 0) {
            super.onRestoreInstanceState(p);
        } else {

            // cast into SavedState
            SavedState state = (SavedState) p;
            super.onRestoreInstanceState(state.superState);

            // recreate mapping between saved child ids and current layout child instances
            int[] innerViewIds = state.childIds;
            SparseArray<View> innerViews = new SparseArray<View>();
            for (int i = 0; i < getChildCount(); ++i) {
                View v = getChildAt(i);

                // Children are keyed by view id, so every saved id must match a current child's
                // id.
                innerViews.append(v.getId(), v);
            }

            // Children sharing an id cannot be told apart, so the current order is kept.
            if (innerViews.size() != getChildCount()) {
                return;
            }

            // All children are removed, then re-added in saved order.
            removeAllViews();

            for (int i : innerViewIds) {
                View v = innerViews.get(i);

                addView(v);
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        if (getChildCount() == 0) {
            return super.onSaveInstanceState();
        } else {

            // save view ids
            int[] innerViewIds = new int[getChildCount()];
            for (int i = 0; i < innerViewIds.length; ++i) {
                innerViewIds[i] = getChildAt(i).getId();
            }

            return new SavedState(super.onSaveInstanceState(), innerViewIds);
        }
    }

    public void setEnabledViewIndex(int enabledViewIndex) {
        this.enabledViewIndex = enabledViewIndex;

        // handle current child only
        updateChildEnabled();
    }

    public static SwipeAnimation setCurrentAnimation(DynamicPosLayout layout, SwipeAnimation swipeAnimation) {
        layout.currentAnimation = swipeAnimation;
        return swipeAnimation;
    }

    public static SwipeAnimation getCurrentAnimation(DynamicPosLayout layout) {
        return layout.currentAnimation;
    }

    public static void finishSwap(DynamicPosLayout layout, View fromView, int fromIndex, View toView, int toIndex) {
        layout.resetAndSwapChildViews(fromView, fromIndex, toView, toIndex);
    }

    // Clear the animation offsets of both views, then swap them.
    public final void resetAndSwapChildViews(View fromView, int fromIndex, View toView, int toIndex) {
        fromView.setTranslationX(0.0f);
        toView.setTranslationX(0.0f);
        fromView.setTranslationY(0.0f);
        toView.setTranslationY(0.0f);
        swapChildViews(fromView, fromIndex, toView, toIndex);
    }

    // Swap state of two views by updating their order in the ViewGroup.
    public final void swapChildViews(View fromView, int fromIndex, View toView, int toIndex) {

        // remove both children
        removeView(fromView);
        removeView(toView);

        // re-add children at each other's positions
        if (fromIndex < toIndex) {
            addView(toView, fromIndex);
            addView(fromView, toIndex);
        } else {
            addView(fromView, toIndex);
            addView(toView, fromIndex);
        }

        updateChildEnabled();

        // The handler must be a VocabFragment, or the cast fails.
        if (eventHandler != null && eventHandler.get() != null) {
            ((VocabFragment) eventHandler.get()).hideHint();
        }

    }

    /*
     * Switch content by updating position of two views.
     */
    public void switchView(final View startView, SwipeDirection direction, boolean animate) {

        // do not accept other swipes while the current animation is running.
        if (getCurrentAnimation(this) != null) {
            return;
        }

        String message = "sv >> startView=" + startView + "; dir=" + direction + "; anim=" + animate;

        // at least two children are needed for a swap.
        if (getChildCount() <= 1) {
            Log.e(D_TAG, "sv >> the layout needs more than one child view to perform the switch");
            return;
        }

        // find startView and assign swap strategy
        View fromView = startView;
        int fromIndex = -1;
        for (int i = 0; i < getChildCount(); ++i) {
            if (fromView == getChildAt(i)) {
                fromIndex = i;
                break;
            }
        }

        // early fails for view not found
        if (fromIndex < 0) {
            Log.e(D_TAG, "sv >> startView:" + startView + " is not part of this layout");
            return;
        }

        // map the direction onto the layout orientation.
        switch (direction) {
            case D_RIGHT:
                // if direction not applicable...
                if (!horizontal) {
                    direction = SwipeDirection.D_DOWN;
                }
                break;

            case D_LEFT:
                if (!horizontal) {
                    direction = SwipeDirection.D_UP;
                }
                break;

            case D_DOWN:
                if (horizontal) {
                    direction = SwipeDirection.D_RIGHT;
                }
                break;

            case D_UP:
                if (horizontal) {
                    direction = SwipeDirection.D_LEFT;
                }
                break;

        }

        // look for swap index, where to execute the position exchange.
        int toIndex;

        // At either end the swap goes the other way. Example: swiping left on child 0 swaps it
        // with child 1. With at least two children, toIndex is always a valid index other than
        // fromIndex.
        if (direction == SwipeDirection.D_LEFT || direction == SwipeDirection.D_UP) {
            // LEFT and UP swap with the previous view
            toIndex = (fromIndex - 1);
            if (toIndex < 0) {
                toIndex = fromIndex + 1;
            }

        } else {
            // normal case
            toIndex = (fromIndex + 1);
            if (toIndex >= getChildCount()) {
                toIndex = fromIndex - 1;
            }

        }

        // find index to swap
        if (toIndex >= 0 && toIndex != fromIndex) {

            // find target
            View toView = getChildAt(toIndex);

            // perform animated passage.
            if (animate) {
                // create the animation for this swap.
                SwipeAnimation anim = setCurrentAnimation(this, new SwipeAnimation(this));

                // set properties
                anim.fromView = fromView;
                anim.toView = toView;
                anim.fromIndex = fromIndex;
                anim.toIndex = toIndex;

                anim.getViewRect(fromView);
                anim.getViewRect(toView);

                // enable all views while animating.
                for (int i = 0; i < getChildCount(); ++i) {
                    View v = getChildAt(i);
                    if (v != null) {
                        v.setEnabled(true);
                    }
                }

                // start animation and swap when end will be reached
                startAnimation(currentAnimation);
            } else {
                // proceed with unanimated swap.
                swapChildViews(fromView, fromIndex, toView, toIndex);

                // fire redraw event
                invalidate();
            }

        }
    }

    /*
     * Enable only the child at enabledViewIndex. Also called when views are swapped.
     */
    public final void updateChildEnabled() {
        for (int i = 0; i < getChildCount(); ++i) {
            // The index is a position, so after a swap the enable flag follows the slot, not the
            // view. An out-of-range index disables every child.
            getChildAt(i).setEnabled(i == enabledViewIndex);
        }
    }

    /*
     * Find a view on given (x,y) based on displayed position
     */
    public final View findChildAt(float x, float y) {
        View candidate = null;

        for (int i = 0; i < getChildCount(); ++i) {
            candidate = getChildAt(i);
            // Bounds come from layout position only, so translation offsets are not included.
            // Returns null when no child contains the point.
            final RectF rec = new RectF(
                    candidate == null ? null : candidate.getLeft(),
                    candidate == null ? null : candidate.getTop(),
                    candidate == null ? null : candidate.getRight(),
                    candidate == null ? null : candidate.getBottom());
            if (rec.contains(x, y)) {
                // candidate
                return candidate;
            }

            // reset
            candidate = null;
        }

        return candidate;
    }
}
