/*
 * Draws a single stroked separator near the bottom edge of the view: either a straight line or a
 * line with an upward triangular notch at its horizontal centre. buildPath rebuilds the path from
 * onSizeChanged and setSeparatorType, and onDraw only strokes the stored path with strokePaint. A
 * change to reversed or to the stroke width therefore shows only after another buildPath call.
 */
package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.norvotix.finnish.R;

import unnamed.AppUtils;

public class ItemSeparator extends View
{
    public static enum SeparatorType
    {
        ST_LINE,
        ST_TRIANGLE;
    }

    public Paint strokePaint;
    public Path path;
    public boolean reversed;

    public SeparatorType separatorType;

    public ItemSeparator(Context context)
    {
        super(context);
        init(context);
    }

    public ItemSeparator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ItemSeparator(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public ItemSeparator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public final void init(Context context)
    {
        setWillNotDraw(false);
        separatorType = SeparatorType.ST_TRIANGLE;
        reversed = false;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(AppUtils.getColorCompat(context, R.color.search_separator_color));
        // The resource is read as a whole number of pixels and then stored as a float stroke
        // width.
        float strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.separator_size);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.MITER);

        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == oldw && h == oldh) return;
        buildPath(w, h);
    }

    public final void buildPath(int width, int height)
    {
        // The baseline sits half a stroke above the bottom so the whole stroke stays inside the
        // view; for height 20 and stroke 4 it is 20 - 2 = 18, and the int cast drops any fraction.
        float border = height - strokePaint.getStrokeWidth() / 2;
        border = (int) border;
        float left;
        float middle;
        // Not reversed, the line runs from 10% to 90% of the width (a width of 100 gives x = 10 to
        // x = 90); reversed, it spans the full width from 0.
        if (!reversed)
        {
            left = width * 0.9f;
            middle = width - left;
        }
        else
        {
            left = width;
            middle = 0;
        }

        path.reset();
        path.moveTo(middle, border);
        switch (separatorType)
        {
            case ST_LINE:
            default:
                path.lineTo(left, border);
                break;
            // The notch's half-width equals the baseline height, so both sides rise at 45 degrees
            // to an apex on the top edge; with width 100 and baseline 18 the path goes 10 to 32,
            // up to (50, 0), down to 68, then on to 90.
            case ST_TRIANGLE:
                float centerX = width / 2f;
                path.lineTo(centerX - border, border);
                path.lineTo(centerX, 0);
                path.lineTo(centerX + border, border);
                path.lineTo(left, border);
                break;
        }
    }

    /**
     * Rebuilds with the current size; before layout that is 0 by 0, and onSizeChanged rebuilds
     * again once the real size is known.
     */
    public void setSeparatorType(SeparatorType separatorType)
    {
        this.separatorType = separatorType;
        buildPath(getWidth(), getHeight());
        invalidate();
    }
}
