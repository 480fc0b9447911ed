/*
 * Draws a tinted overlay with a hole cut in the shape of a target rectangle, places a text view
 * above or below that hole and animates the hole closing in on the target. setTarget stores the
 * rectangle and shape, and the first layout after that starts a SpotlightAnimation. Each of its
 * frames passes a shrinking rect to updateTarget and redraws, and the text stays hidden until the
 * last frame. animationStarted is saved in the instance state, so the spotlight plays once until
 * resetAnimationState clears it.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;

import unnamed.AppUtils;
import unnamed.TutorialManager;

public class TutorialLayout extends FrameLayout {
    /**
     * Copied in setTarget, but while animating it refers to the animation's own currentRect.
     */
    public Rect targetRect;
    public Paint backgroundPaint;
    public Paint clearPaint;
    public int cornerRadius;
    public int backgroundColor;
    public int margin;
    public TutorialManager.ViewShape highlightShape;
    public View textLayout;
    public SpotlightAnimation animation;
    public boolean animationStarted;

    public TutorialLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TutorialLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(21)
    public TutorialLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public boolean isAnimating() {
        return animation != null;
    }

    public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // A software layer gives the view its own bitmap, so the CLEAR paint in onDraw makes the
        // cut-out transparent and the content behind shows through.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A view group without a background skips onDraw unless told otherwise.
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TutorialLayout, defStyleAttr, 0);
        // Index 0 is the first attribute of the TutorialLayout styleable; if it is absent the
        // tutorial_background color is used.
        backgroundColor = a.getColor(
                0,
                AppUtils.getColorCompat(context, R.color.tutorial_background));
        a.recycle();

        cornerRadius = getResources().getDimensionPixelSize(R.dimen.tutorial_add_view_space);
        margin = getResources().getDimensionPixelSize(R.dimen.game_image_margin);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setColor(0x00000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);

        highlightShape = TutorialManager.ViewShape.VS_NONE;
        textLayout = null;

        animation = null;
        animationStarted = false;
    }

    public void setTextLayout(View view) {
        textLayout = view;
        if (view == null) {
            return;
        }

        updateTextPosition();

        textLayout.requestLayout();
    }

    public void setTarget(Rect target, TutorialManager.ViewShape vs, View tutorialBack) {
        // Copied, so later changes to the caller's rect do not move the hole.
        targetRect = new Rect(target);
        highlightShape = vs;

        // tutorialBack is laid over the target through its margins and size; its params must be
        // FrameLayout.LayoutParams or the cast throws, and no layout is requested here.
        if (tutorialBack != null && vs != TutorialManager.ViewShape.VS_NONE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tutorialBack.getLayoutParams();
            params.topMargin = targetRect.top;
            params.leftMargin = targetRect.left;
            params.width = targetRect.width();
            params.height = targetRect.height();
        }
    }

    public void updateTarget(Rect target, boolean animationIsFinished) {
        // Stored without copying, so the animation keeps changing this same object on every frame.
        targetRect = target;

        if (textLayout != null) {
            textLayout.setVisibility(animationIsFinished ? View.VISIBLE : View.INVISIBLE);

            if (animationIsFinished) {
                updateTextPosition();

                if (textLayout != null) {
                    textLayout.requestLayout();
                }
            }
        }
    }

    public final void updateTextPosition() {
        // Does nothing until there is a shape, a text view and a measured height; onLayout posts a
        // later call for when those exist.
        if (highlightShape == TutorialManager.ViewShape.VS_NONE || textLayout == null || getHeight() <= 0) {
            return;
        }

        int height = getHeight();
        // Height 1000, target top 300 and height 100, margin 16 put the text below at 416; target
        // top 700 with 200-pixel-high text puts it above at 700-16-200 = 484.
        boolean below = targetRect.top <= height / 2;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textLayout.getLayoutParams();

        if (below) {
            params.topMargin = targetRect.top + targetRect.height() + margin;
        } else {
            params.topMargin = targetRect.top - margin - textLayout.getHeight();
        }


        if (textLayout.getVisibility() == View.VISIBLE) {
            textLayout.requestLayout();
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);

        //here no target
        if (targetRect == null) {
            return;
        }

        //cut the target shape out of the background, selected by shape ordinal
        switch (highlightShape.ordinal()) {
            // Ordinal 1 cuts a rounded rect, 2 a circle, 3 a plain rect; any other ordinal leaves
            // the overlay whole.
            case 1:
                canvas.drawRoundRect(new RectF(targetRect), cornerRadius, cornerRadius, clearPaint);
                break;
            case 2:
                // The radius is the larger half side, so a 200x100 target gets radius 100 and the
                // circle spans its full width.
                canvas.drawCircle(targetRect.centerX(), targetRect.centerY(),
                        Math.max(targetRect.width() / 2, targetRect.height() / 2), clearPaint);
                break;
            case 3:
                canvas.drawRect(targetRect, clearPaint);
                break;
        }

    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //this code is running in main thread after layout of views. Due to this manipulations we can
        //get correct sizes of all views in current time.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                updateTextPosition();
            }
        });


        // Starts the spotlight once: not after a restore that saved animationStarted, not while
        // one runs and not without a shape; targetRect must be set by then because the animation
        // copies it.
        if (!animationStarted && highlightShape != TutorialManager.ViewShape.VS_NONE && animation == null) {
            animation = new SpotlightAnimation(this, targetRect);
            startAnimation(animation);
            animationStarted = true;
        }
    }

    private static class SpotlightAnimation extends Animation {

        public Rect startRect;
        public Rect currentRect;
        public final WeakReference<TutorialLayout> layoutRef;

        public SpotlightAnimation(TutorialLayout layout, Rect target) {
            layoutRef = new WeakReference<>(layout);

            // 500 ms and decelerating, so the hole closes fast at first and settles slowly.
            setDuration(500);
            setInterpolator(new DecelerateInterpolator());

            startRect = new Rect(target);
            currentRect = new Rect(target);

            //here we inset rect to create overlap effect
            currentRect.inset(((currentRect.centerX() - currentRect.top)) * 10,
                    ((currentRect.centerY() - currentRect.left)) * 10);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Held weakly so a pending animation does not keep a dropped layout alive; if it is
            // gone the frame does nothing.
            TutorialLayout layout = layoutRef.get();
            if (layout == null) {
                return;
            }

            currentRect.inset(((currentRect.centerX() - currentRect.top)) * 10,
                    ((currentRect.centerY() - currentRect.left)) * 10);

            double tr = interpolatedTime;
            tr = 1 - tr;
            // scale falls from 10 to 0 and each side moves out by scale times the target size: a
            // 100-wide target at left 200 spans -800 to 1300 at the start, -300 to 800 halfway and
            // 200 to 300 at the end.
            double scale = tr * 10;

            currentRect.left = (int) (startRect.left - (startRect.width() * scale));
            currentRect.right = (int) (startRect.right + (startRect.width() * scale));
            currentRect.top = (int) (startRect.top - (startRect.height() * scale));
            currentRect.bottom = (int) (startRect.bottom + (startRect.height() * scale));

            // The frame counts as final once under 0.001 of the time remains, which shows the
            // text.
            layout.updateTarget(currentRect, tr < 0.001);
            layout.invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        // animationStarted travels with the parent's state, so a restored layout does not replay
        // the spotlight.
        bundle.putParcelable("si0", superState);

        bundle.putBoolean("si1", animationStarted);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("si0");

            super.onRestoreInstanceState(superState);

            animationStarted = bundle.getBoolean("si1", false);
        } else {
            // A state that is not a Bundle goes to the parent unchanged.
            super.onRestoreInstanceState(state);
        }
    }

    public void resetAnimationState() {
        animation = null;
        // Clearing both lets the next layout start the spotlight again.
        animationStarted = false;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();

        // isAnimating now returns false; animationStarted stays true.
        animation = null;
    }
}
