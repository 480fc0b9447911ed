package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;

import unnamed.AppUtils;

/**
 * Progress bar that draws an indicator bitmap at an x offset tracking progress, animating between
 * values.
 */
public class GProgressBar extends ProgressBar {

    /**
     * Custom animation hooks.
     */
    private static class ProgressAnimation extends Animation {

        // item controls
        public final WeakReference<GProgressBar> progressBar;
        public int fromProgress;
        public int toProgress;

        public ProgressAnimation(GProgressBar parent) {
            // set weak reference to main item
            progressBar = new WeakReference<>(parent);

            // configure general properties
            setDuration(500);
            setInterpolator(new AccelerateDecelerateInterpolator());
            fromProgress = 0;
            toProgress = 0;
        }

        @Override
        public void applyTransformation(float iTime, Transformation t) {
            // get parent
            final GProgressBar parent = progressBar.get();
            if (parent == null) return;

            // calculate target progress bar increment
            final int startIndex = fromProgress;
            // Example: from 2 to 6 at iTime 0.5 gives an offset of 2, so the indicator is placed
            // as for progress 4. The bar's own progress already holds the target.
            final float offset = iTime * (toProgress - fromProgress);

            // re-shape bar length
            GProgressBar.applyProgressStep(parent, startIndex, offset);

            // redraw
            parent.invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

    }

    // PARENT progress bar.
    public int indicatorResId;
    public Bitmap indicatorBitmap;

    // local control
    public Rect progressBounds;
    public int indicatorOffset;
    public ProgressAnimation progressAnimation;

    public boolean isRtl;

    public final void initFields() {
        // indicator image initialization
        indicatorBitmap = null;
        indicatorResId = R.drawable.g_pg_indicator;

        progressBounds = null;
        indicatorOffset = 0;
        progressAnimation = new ProgressAnimation(this);

        isRtl = AppUtils.isRtlView(this);
    }

    public GProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initFields();
    }

    public GProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFields();
    }

    public GProgressBar(Context context) {
        super(context);

        initFields();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initFields();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (indicatorBitmap != null) {
            if (isRtl) {
                // Right-to-left mirrors the position from the right edge. Example: width 300,
                // offset 50, bitmap 20 gives x = 230.
                canvas.drawBitmap(indicatorBitmap, (getWidth() - indicatorOffset - indicatorBitmap.getWidth()), 0, null);
            } else {
                canvas.drawBitmap(indicatorBitmap, indicatorOffset, 0, null);
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // update indicator bitmap data only if needed
        if (width > 0 && height > 0 && (width != oldWidth || height != oldHeight)) {

            // recreate indicator bitmap for the new size.
            progressBounds = new Rect(0, 0, width, height);
            // A negative resource id means no indicator.
            if (indicatorResId >= 0) {
                loadIndicatorBitmap(progressBounds, indicatorResId);
            } else {
                indicatorBitmap = null;
            }

            // update current indicator offset.
            updateIndicatorOffset(getProgress(), 0.0f);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Read before super.setProgress so the animation knows its start value.
        final int currentProgress = getProgress();

        // track new state at the parent level
        super.setProgress(progress);

        // Equal values, or a missing animation, jump straight to the target and clear any running
        // animation.
        if (progressAnimation != null && currentProgress != progress) {

            // re-point animation parameters to new target
            progressAnimation.fromProgress = currentProgress;
            progressAnimation.toProgress = progress;

            // all checks performed: can start animation.
            // perform passage using animation.
            startAnimation(progressAnimation);

        } else {
            // forcefully clear any previous animations
            clearAnimation();

            // update indicator offset.
            updateIndicatorOffset(progress, 0.0f);

            // full redraw
            invalidate();
        }
    }

    /*
     * Apply an intermediate progress step. This is applied when animating some steps of progress.
     * The intermediate progress is not communicated to the system.
     */
    public static void applyProgressStep(GProgressBar bar, int initialProgress, float intermediateStep) {

        // calculate increment
        bar.updateIndicatorOffset(initialProgress, intermediateStep);
    }

    /*
     * Scale the given bitmap resource to fit the given bounds, keeping its aspect ratio.
     */
    public final void loadIndicatorBitmap(Rect gBounds, int bitmapResId) {

        // load initial bitmap
        final Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);

        // create scaled bitmap
        final float ratio = Math.min(gBounds.width() / (float) originalBitmap.getWidth(), gBounds.height() / (float) originalBitmap.getHeight());

        // calculate new scaled bounds starting from origin
        final Rect iBounds = new Rect(0, 0, Math.round(originalBitmap.getWidth() * ratio), Math.round(originalBitmap.getHeight() * ratio));

        indicatorBitmap = Bitmap.createScaledBitmap(originalBitmap, iBounds.width(), iBounds.height(), false);
    }

    /*
     * Calculate X-offset for current progress indicator
     */
    public final void updateIndicatorOffset(int currentProgress, float intermediateStep) {

        // set current bar size and step values
        final int maxValue = getMax();

        // indicator shift calculation
        if (maxValue <= 0 || getWidth() <= 0) {
            indicatorOffset = 0;
        } else {
            final int indicatorBitmapWidth;

            if (indicatorBitmap != null) {
                indicatorBitmapWidth = indicatorBitmap.getWidth();
            } else {
                indicatorBitmapWidth = 0;
            }

            /**
             * Compensate the width of bitmap for the width of our actual progress bar.
             */
            indicatorOffset = Math.round((currentProgress + intermediateStep) / (float) maxValue * getWidth() - (currentProgress + intermediateStep) * (indicatorBitmapWidth / (float) maxValue));
        }

    }

    public void setProgressImageResId(int itemIndicatorResId) {

        this.indicatorResId = itemIndicatorResId;

        // update indicator style.
        if (progressBounds != null && this.indicatorResId >= 0) {
            loadIndicatorBitmap(progressBounds, this.indicatorResId);
        } else {
            indicatorBitmap = null;
        }

        // refresh offset for the new bitmap width and redraw.
        updateIndicatorOffset(getProgress(), 0.0f);
        invalidate();
    }

}
