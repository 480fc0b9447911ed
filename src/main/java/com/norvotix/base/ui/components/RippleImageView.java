/*
 * Draws an image with a circular ripple that either clips the normal drawing to a circle or paints
 * the bitmap twice, tinted one way inside the circle and another way outside. A caller picks the
 * mode with setRippleMode, sets the tint with setRippleColorRes and the two alphas, then calls
 * startRipple with a center and radius to build the clip circle that onDraw reads. onSizeChanged
 * supplies the bounds used for the outer pass. The circle is built only if the mode is not RM_NONE
 * when startRipple runs, and startRipple does not invalidate, so the new circle shows on the next
 * redraw.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatImageView;

import com.norvotix.finnish.R;

import unnamed.AppUtils;

public class RippleImageView extends AppCompatImageView {

    public int rippleInAlpha;
    /**
     * Stored already multiplied by rippleInAlpha; see setRippleOutAlpha.
     */
    public int rippleOutAlpha;
    public RippleMode rippleMode;
    public Rect bounds;
    public Path clipPath;
    public Paint inPaint;
    public Paint outPaint;
    public int rippleRadius = 0;
    public Point center;
    public int rippleColor;
    /**
     * Pixel offset read from the elevation_lvl_2 dimension, subtracted from the circle center
     * together with the view's left and top.
     */
    public int elevationPadding;

    public RippleImageView(Context context) {
        super(context, null, 0);

        init(context);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        init(context);
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public final void init(Context context) {
        // On API 17 and below AppUtils is asked for a software layer; Canvas.clipPath on a
        // hardware canvas throws UnsupportedOperationException on those versions, which onDraw
        // also catches.
        if (Build.VERSION.SDK_INT <= 17) AppUtils.setSoftwareLayerIfNeeded(this, true);

        rippleInAlpha = 255;
        rippleOutAlpha = 255;
        rippleMode = RippleMode.RM_NONE;
        elevationPadding = context.getResources().getDimensionPixelSize(R.dimen.elevation_lvl_2);

        inPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        outPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }


    public void startRipple(int x, int y, int radius) {
        if (center == null) {
            center = new Point();
        }
        center.x = x;
        center.y = y;
        rippleRadius = radius;

        if (rippleMode != RippleMode.RM_NONE) {
            if (clipPath == null) {
                clipPath = new Path();
            } else {
                clipPath.reset();
            }

            // The circle center is shifted by the view's left/top and elevationPadding: x=300,
            // left=100, padding=8 gives a center x of 192.
            int cx = -getLeft() - elevationPadding;
            int cy = -getTop() - elevationPadding;

            clipPath.addCircle(cx + center.x, cy + center.y, rippleRadius, Path.Direction.CW);
        } else {
            // Switching the mode later does not rebuild the path, so RM_TRANSPARENT draws the
            // whole bitmap with outPaint until startRipple runs again.
            clipPath = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        switch (rippleMode) {
            case RM_CLIP:
                if (clipPath != null) {
                    try {
                        // If clipping throws, the exception is swallowed and the image is drawn
                        // unclipped.
                        canvas.clipPath(clipPath);
                    } catch (UnsupportedOperationException e) {
                    }
                }
                super.onDraw(canvas);
                break;

            case RM_TRANSPARENT:
                if (rippleRadius <= 0 || clipPath == null) {
                    //here we can't define whether ripple was finished (or no circle was built
                    //while the mode was RM_NONE), therefore just draw whole image with out paint
                    drawScaledBitmap(canvas, outPaint);
                    break;
                }

                int saveCount = canvas.save();
                try {
                    //first we are drawing clipped circle
                    canvas.clipPath(clipPath);
                    drawScaledBitmap(canvas, inPaint);
                } catch (UnsupportedOperationException e) {
                }
                // Restoring removes the circle clip so the second pass can clip to its complement.
                canvas.restoreToCount(saveCount);

                //then draw with out paint outside the circle, clipped to the view bounds
                canvas.clipRect(bounds, Region.Op.INTERSECT);
                // DIFFERENCE keeps only the part of bounds outside the circle, so together the two
                // passes cover each pixel once.
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
                drawScaledBitmap(canvas, outPaint);
                break;

            default:
                super.onDraw(canvas);
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bounds are rebuilt only when the size really changes.
        if (w == oldw && h == oldh) return;

        bounds = new Rect(0, 0, w, h);
    }

    public void onRippleEnd() {
    }

    public void setRippleColorRes(int colorRes) {
        rippleColor = AppUtils.getColorCompat(getContext(), colorRes);
        // Both color filters embed the color, so both are rebuilt; the in alpha goes first because
        // the out alpha is scaled by it.
        setRippleInAlpha(rippleInAlpha);
        setRippleOutAlpha(rippleOutAlpha);
    }

    public void setRippleInAlpha(int rippleInAlpha) {
        this.rippleInAlpha = Math.max(0, Math.min(255, rippleInAlpha));

        if (inPaint == null) {
            return;
        }

        int color = Color.argb(this.rippleInAlpha,
                Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor));
        // SRC_ATOP paints the color only over the bitmap's existing pixels, so transparent areas
        // stay transparent.
        inPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    public void setRippleMode(RippleMode mode) {
        rippleMode = mode;

        invalidate();
    }

    public void setRippleOutAlpha(int rippleOutAlpha) {
        this.rippleOutAlpha = Math.max(0, Math.min(255, rippleOutAlpha));
        // Out alpha 200 with in alpha 100 gives round(200*100/255) = 78; with in alpha 255 it
        // stays 200.
        this.rippleOutAlpha = Math.round((float) this.rippleOutAlpha * rippleInAlpha / 255);


        if (outPaint == null) {
            return;
        }

        int color = Color.argb(this.rippleOutAlpha,
                Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor));
        outPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    public final void drawScaledBitmap(Canvas canvas, Paint paint) {
        BitmapDrawable d = (BitmapDrawable) getDrawable();
        // With no drawable nothing is drawn.
        if (d == null) return;

        Bitmap bitmap = d.getBitmap();
        RectF dst = new RectF(0, 0, this.getWidth(), this.getHeight());
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio: a 200x100 bitmap in a 400x400 view is scaled by 2 to
        // 400x200 and placed 100 pixels from the top.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * RM_CLIP clips the normal drawing to the circle, RM_TRANSPARENT draws the bitmap with inPaint
     * inside and outPaint outside, RM_NONE draws normally.
     */
    public enum RippleMode {
        RM_CLIP, RM_TRANSPARENT, RM_NONE
    }
}
