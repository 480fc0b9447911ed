package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view with a checked state, using a transition between its normal and checked drawables.
 */
public class ISImageView extends AppCompatImageView {

    public boolean checked;

    public Drawable normalDrawable;
    public Drawable checkedDrawable;
    public TransitionDrawable transitionDrawable;
    /**
     * Tracks what the drawable shows, which can differ from checked when no transition exists.
     */
    public boolean drawableChecked;

    public final void initState(Context context, AttributeSet attrs, int defStyleAttr) {
        // set initial state
        checked = false;

        // image drawables
        normalDrawable = null;
        checkedDrawable = null;
        transitionDrawable = null;
        drawableChecked = false;

        // enable drawing
        setWillNotDraw(false);
    }

    public ISImageView(Context context) {
        super(context, null, 0);
        initState(context, null, 0);
    }

    public ISImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initState(context, attrs, 0);
    }

    public ISImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState(context, attrs, defStyleAttr);
    }

    public void applyChecked(boolean checked, boolean animated) {
        // Unchanged state is a no-op. The drawable changes only if a transition exists and shows
        // the other state.
        if (checked != this.checked) {
            this.checked = checked;

            // perform transition only if needed
            if (checked != drawableChecked && transitionDrawable != null) {
                // perform a transition to state
                runTransition(!checked, animated);
            }
        }
    }

    /**
     * Start a reverse or normal transition depending on the requested state.
     */
    public void runTransition(boolean reverse, boolean animating) {
        if (transitionDrawable == null) {
            return;
        }

        // Transition length in milliseconds: 150 animated, 0 immediate.
        final int length = animating ? 150 : 0;
        if (reverse) {
            // reverse the transition.
            transitionDrawable.reverseTransition(length);
        } else {
            transitionDrawable.startTransition(length);
        }

        // set completed state at the end of the transition.
        drawableChecked = !reverse;
    }

    public final void rebuildTransition(boolean checked) {
        // Layer 0 is normal and layer 1 checked. With crossfade off, the normal layer stays drawn
        // while the checked one fades in.
        transitionDrawable = new TransitionDrawable(new Drawable[]{normalDrawable, checkedDrawable});
        transitionDrawable.setCrossFadeEnabled(false);

        // use initialized transition
        setImageDrawable(transitionDrawable);

        // initially apply check state without any transitions
        drawableChecked = checked;
        if (checked) {
            transitionDrawable.startTransition(0);
            drawableChecked = true;
        }
    }

    public boolean getChecked() {
        return checked;
    }

    public boolean getDrawableChecked() {
        return drawableChecked;
    }

    public void setChecked(boolean checked) {
        applyChecked(checked, true);
    }

    public void setCheckedImageDrawable(Drawable d) {
        if (checkedDrawable != d) {
            // assign new image bitmap
            checkedDrawable = d;

            // force transitionDrawable refresh
            if (normalDrawable != null) {
                // rebuild complete transitionDrawable
                rebuildTransition(checked);
            } else if (checked) {
                // just set incoming bitmap
                drawableChecked = true;
                setImageDrawable(checkedDrawable);
            }
        }
    }

    public void setNormalImageDrawable(Drawable d) {
        if (normalDrawable != d) {
            // assign new image bitmap
            normalDrawable = d;

            // force transitionDrawable refresh
            if (checkedDrawable != null) {
                // rebuild complete transitionDrawable
                rebuildTransition(checked);
            } else if (!checked) {
                // just set incoming bitmap
                drawableChecked = false;
                setImageDrawable(normalDrawable);
            }
        }
    }

    /**
     * The displayed image and the transition are left unchanged.
     */
    public void clearDrawables() {
        normalDrawable = null;
        checkedDrawable = null;
    }

}
