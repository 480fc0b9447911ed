/*
 * Progress bar drawn as a ring: a full background circle, a coloured arc whose sweep follows
 * progress, and an optional inner layout showing either an icon with a percentage or a
 * "progress/max" count with a label. init reads styled attributes and theme text sizes and builds
 * the paints. onSizeChanged then computes the arc bounds, the sweep and text sizes that fit the
 * width, and onDraw renders from those fields. setProgress either sets the sweep at once or starts
 * a ProgressAnimation, which updates the sweep each frame through updateSweepAngle and redraws.
 * The sweep stays 0 until the view has a width.
 */
package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormatSymbols;

import unnamed.AppUtils;

public class CircularProgressBar extends ProgressBar {

    /**
     * Animates the sweep from fromProgress to toProgress. It holds the bar weakly, and a frame
     * does nothing once the bar has been collected.
     */
    private static class ProgressAnimation extends Animation{

        public final WeakReference<CircularProgressBar> barRef;
        public int fromProgress;
        public int toProgress;
        public int max;

        public ProgressAnimation(CircularProgressBar bar){
            barRef = new WeakReference<>(bar);
            setDuration(2000);
            setInterpolator(new AccelerateDecelerateInterpolator());
            fromProgress = 0;
            toProgress = 0;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            CircularProgressBar bar = barRef.get();
            if(bar == null){
                return;
            }
            // The interpolated fraction of the progress difference is passed as a delta.
            // updateSweepAngle adds it to fromProgress, so going from 20 to 60 at half time draws
            // the sweep for 40.
            applySweepAngle(bar, fromProgress, interpolatedTime * (toProgress-fromProgress));
            bar.invalidate();
        }

    }

    public enum InnerLayoutType{
        ILT_EMPTY,
        ILT_PROGRESS_TEXT,
        ILT_IMAGE_PROGRESS
    }

    public static void applySweepAngle(CircularProgressBar bar, int progress, float fraction) {
        bar.updateSweepAngle(progress, fraction);
    }

    public int strokeWidth;
    public int innerWidth;
    public int sweepAngle;
    public Paint progressPaint;
    public Paint backgroundPaint;
    public Paint primaryTextPaint;
    public Paint secondaryTextPaint;
    public Paint bitmapPaint;
    public Bitmap icon;
    public ProgressAnimation animation;
    public RectF arcBounds;
    public int startAngle;
    public int progressColor;
    public int backgroundColor;
    public int primaryTextColor;
    public int secondaryTextColor;
    public int primaryTextSize;
    public int secondaryTextSize;
    public int textPadding;
    public int largeTextSize;
    public int smallTextSize;
    public String label;
    public boolean reverse;
    public InnerLayoutType innerLayoutType;

    public CircularProgressBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public final void init(Context context, AttributeSet attrs,
                      int defStyle) {
        sweepAngle = 0;
        // Canvas angles run clockwise from the 3 o'clock position, so 270 starts the arc at the
        // top.
        startAngle = 270;
        animation = new ProgressAnimation(this);
        arcBounds = new RectF(0, 0, 0, 0);
        innerWidth = 0;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle,
                R.style.Widget_AppTheme_CircularProgressBar);
        // The integer attribute is used as an ordinal into InnerLayoutType, with 0 (ILT_EMPTY) as
        // the default.
        innerLayoutType = InnerLayoutType.values()[attributes.getInt(3, 0)];
        strokeWidth = attributes.getDimensionPixelSize(8, getResources().getDimensionPixelSize(R.dimen.pb_is_height));
        textPadding = attributes.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.dialog_view_space));
        progressColor = attributes.getColor(5, AppUtils.getColorCompat(context, R.color.button_bk_na));
        backgroundColor = attributes.getColor(0, AppUtils.getColorCompat(context, R.color.color_prim_50));
        primaryTextColor = attributes.getColor(4, progressColor);
        secondaryTextColor = attributes.getColor(7, AppUtils.getColorCompat(context, R.color.textColorDark));
        label = attributes.getString(6);
        Drawable image = attributes.getDrawable(1);
        // A BitmapDrawable that already has a bitmap is used directly. Any other drawable gets a
        // new ARGB bitmap at its intrinsic size, or 1 by 1 when either intrinsic dimension is not
        // positive, and is painted into it below.
        Bitmap bmpToDraw = image == null ? null : (image instanceof BitmapDrawable) && ((BitmapDrawable) image).getBitmap() != null ? ((BitmapDrawable) image).getBitmap() :
                Bitmap.createBitmap(image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0 ? image.getIntrinsicWidth() : 1, image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : 1, Bitmap.Config.ARGB_8888);
        // drawables without a ready bitmap are rendered into the new bitmap
        if (image != null && !((image instanceof BitmapDrawable) && ((BitmapDrawable) image).getBitmap() != null)) {
            Canvas canvas = new Canvas(bmpToDraw);
            image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            image.draw(canvas);
        }
        icon = bmpToDraw;
        // Recycled only after every styled value, including the drawable, has been read.
        attributes.recycle();
        TypedValue textAppearance = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceLarge, textAppearance, true);
        int[] textSizeAttr = new int[] { android.R.attr.textSize };
        TypedArray a = context.obtainStyledAttributes(textAppearance.data, textSizeAttr);
        // Text sizes come from the theme's large and small text appearances and are -1 when the
        // size cannot be resolved. onSizeChanged later reduces them to fit the ring.
        largeTextSize = a.getDimensionPixelSize(0, -1);
        a.recycle();
        textAppearance = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, textAppearance, true);
        textSizeAttr = new int[] { android.R.attr.textSize };
        a = context.obtainStyledAttributes(textAppearance.data, textSizeAttr);
        smallTextSize = a.getDimensionPixelSize(0, -1);
        a.recycle();
        primaryTextSize = largeTextSize;
        secondaryTextSize = smallTextSize;
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColor);
        primaryTextPaint = new Paint();
        primaryTextPaint.setAntiAlias(true);
        primaryTextPaint.setStyle(Paint.Style.FILL);
        primaryTextPaint.setColor(primaryTextColor);
        secondaryTextPaint = new Paint();
        secondaryTextPaint.setAntiAlias(true);
        secondaryTextPaint.setStyle(Paint.Style.FILL);
        secondaryTextPaint.setColor(secondaryTextColor);
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        // In a right-to-left view the sweep is negated in onDraw, so the arc grows
        // counterclockwise from the top.
        reverse = AppUtils.isRtlView(this);
    }

    public void setInnerLayoutType(InnerLayoutType type){
        innerLayoutType = type;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if(isIndeterminate()) {
            super.onDraw(canvas);
            return;
        }
        // The background ring is drawn first so the progress arc paints over it.
        canvas.drawArc(arcBounds, 0.f, 360.f, false, backgroundPaint);
        canvas.drawArc(arcBounds, startAngle, (reverse ? -1 : 1) * sweepAngle, false, progressPaint);
        drawInnerLayout(canvas);
    }

    public final void drawInnerLayout(Canvas canvas){
        switch (innerLayoutType){
            case ILT_EMPTY:
                break;
            case ILT_IMAGE_PROGRESS:
                // ILT_IMAGE_PROGRESS reads icon without a null check, so this mode needs a
                // drawable attribute.
                RectF srcRect = new RectF(0, 0, icon.getWidth(), icon.getHeight());
                int rectMargin = (int) (strokeWidth * 2.3);
                // The icon is scaled to fit, centred, inside a box inset by 2.3 stroke widths that
                // ends at 60% of the view height.
                RectF dstRect = new RectF(rectMargin,rectMargin , getWidth() - rectMargin,(int)(getHeight() * 0.6f));
                Matrix matrix = new Matrix();
                matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(icon, matrix, bitmapPaint);
                // Falls back to '%' when the locale's percent symbol cannot be obtained.
                char separator = '%';
                try{
                    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(AppUtils.getCurrentLocale());
                    if(symbols != null){
                        separator = symbols.getPercent();
                    }
                }catch (Exception ignored){}
                // The percentage is rounded up, so 1 of 3 shows 34 rather than 33.
                String value = String.format(AppUtils.getCurrentLocale(), "%d%s", (int) (Math.ceil((double) getProgress() * 1.0 / (double) getMax() * 100.0)), Character.toString(separator));
                secondaryTextPaint.setTextSize(primaryTextSize);
                Rect textBoundRect = new Rect();
                secondaryTextPaint.getTextBounds(value, 0, value.length(), textBoundRect);
                float textX = (getWidth() - textBoundRect.width()) / 2;
                float textY = (getHeight() * 0.6f);
                // The baseline goes at the larger of two values: the middle of the band between
                // the 60% line and the inner edge of the bottom stroke, shifted down by half the
                // text height; or just below the 60% line, one text height plus textPadding down.
                // This keeps the text from overlapping the icon.
                textY = Math.max((getHeight() - strokeWidth * 2 - textY) / 2 + textY + textBoundRect.height() / 2, textY + textBoundRect.height() + textPadding);
                canvas.drawText(value, textX, textY, secondaryTextPaint);
                break;
            case ILT_PROGRESS_TEXT:
                value = String.format(AppUtils.getCurrentLocale(), "%d/%d", getProgress(), getMax());
                primaryTextPaint.setTextSize(primaryTextSize);
                textBoundRect = new Rect();
                primaryTextPaint.getTextBounds(value, 0, value.length(), textBoundRect);
                textX = (getWidth() - textBoundRect.width()) / 2;
                // Adding half the text height to the view's centre places the baseline so that the
                // count is roughly centred vertically.
                textY = (getHeight() + textBoundRect.height()) / 2;
                canvas.drawText(value, textX, textY, primaryTextPaint);
                // The label's baseline sits one count-text height lower. textBoundRect is then
                // reused to measure the label.
                textY += textBoundRect.height();
                if(label != null) {
                    secondaryTextPaint.setTextSize(secondaryTextSize);
                    secondaryTextPaint.getTextBounds(label, 0, label.length(), textBoundRect);
                    textX = (getWidth() - textBoundRect.width()) / 2;
                    canvas.drawText(label, textX, textY, secondaryTextPaint);
                }
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes and unchanged sizes skip the recomputation, so the arc bounds and fitted text
        // sizes stay as they were.
        if (w <= 0 || h <= 0 || (w == oldw && h == oldh)) {
            return;
        }
        // For example, a 200-pixel-wide view with stroke 10 gets an innerWidth of 160, a border of
        // 5 and arc bounds from 5 to 195. Insetting by half the stroke keeps the stroke inside the
        // view.
        innerWidth = w - strokeWidth * 4;
        int border = Math.round(strokeWidth * 0.5f);
        arcBounds = new RectF(border, border, w - border, h - border);
        // Recomputed here because updateSweepAngle gives 0 while the width is still 0.
        updateSweepAngle(getProgress(), 0.f);
        // The primary size is fitted to a sample "10/100" string rather than the live value. The
        // secondary size uses the label, or the sample "topics" when there is no label, within 80%
        // of the inner width.
        primaryTextSize = fitTextSize(primaryTextPaint, innerWidth, largeTextSize, "10/100");
        String secondary = label == null || label.isEmpty() ? "topics" : label;
        secondaryTextSize = fitTextSize(secondaryTextPaint, (int) (innerWidth * 0.8f), smallTextSize, secondary);
    }

    // shrinks the text size until the text fits the given width (not below 8)
    public final int fitTextSize(Paint fakeTextPaint, int forWidth, int size, String text){
        int textSize = size;
        boolean fitsToWidth = false;
        // If the starting size is 8 or less, including -1 from an unresolved theme size, it is
        // returned unchanged. A text that never fits ends at 8.
        while (!fitsToWidth && textSize > 8){
            Rect textBounds = new Rect();
            fakeTextPaint.setTextSize(textSize);
            fakeTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            fitsToWidth = textBounds.width() <= forWidth;
            if(!fitsToWidth){
                textSize--;
            }
        }
        return textSize;
    }

    public final void updateSweepAngle(int progress, float delta){
        int maximum = getMax();
        // A maximum of 0 or less, or no width yet, draws no progress. For example, progress 30 of
        // 100 gives 108 degrees, capped at 360.
        if(maximum > 0 && getWidth() > 0) {
            sweepAngle = Math.min(360, Math.round(((float) progress + delta) / (float) maximum * 360.f));
            return;
        }
        sweepAngle = 0;
    }

    @Override
    public synchronized void setMax(int max) {
        // Non-positive values are ignored and the previous maximum stays, which keeps the
        // divisions in updateSweepAngle and setProgress off zero.
        if(max <= 0){
            return;
        }
        super.setMax(max);
    }

    @Override
    public synchronized void setProgress(int progress) {
        int lastProgress = getProgress();
        super.setProgress(progress);
        // animation is null until init has run, so early calls and unchanged values only update
        // the angle and redraw without animating.
        if(animation == null || lastProgress == progress){
            clearAnimation();
            updateSweepAngle(progress, 0.f);
            invalidate();
            return;
        }
        animation.fromProgress = lastProgress;
        animation.toProgress = progress;
        animation.max = getMax();
        // The duration scales with the fraction of the range covered, up to 2000 ms for the full
        // range, with a floor of 1000 ms. With a max of 100, going from 0 to 30 gives 600, raised
        // to 1000, and going from 0 to 80 gives 1600.
        int duration = Math.round((float) Math.abs(progress - lastProgress) * 1.f / (float) animation.max * 2000);
        duration = Math.max(1000, duration);
        animation.setDuration(duration);
        startAnimation(animation);
    }
}
