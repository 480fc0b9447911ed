/*
 * Draws a light grey rounded L. It has a vertical stroke down the left from lineOffset, a
 * quarter-circle corner at the bottom left, and a horizontal stroke running lineLength to the
 * right. The stroke width comes from an integer resource, and the corner size is four times that
 * width. setRuleLayout sets the offset and length and resizes the view inside its RelativeLayout
 * parent, while onMeasure records the size that onDraw uses.
 */
package com.norvotix.fragments.appGames.alphabet_games.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvotix.finnish.R;

public class BeginRule extends View {
    public BeginRule(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public Paint paint;
    public Path path;

    public final float strokeWidth;
    public float arrowSize;

    {
        // Runs after super(context, attrs) and before the constructor calls initPaint, so
        // initPaint already sees the resource value.
        strokeWidth = getResources().getInteger(R.integer.end_begin_rule_strokeWidth);
    }

    public float measuredWidth = 0;
    public float measuredHeight = 0;

    public float lineLength = 100;
    public float lineOffset = 10;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // Also replaces paint and path, so each measure pass starts from an empty path.
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#D8D8D8"));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        path = new Path();

        // For example, a stroke width of 3 gives an arrowSize of 12.
        arrowSize = strokeWidth * 4;
    }

    public void setRuleLayout(float offset, float length, int viewHeight) {
        lineOffset = offset;
        lineLength = length;

        // The parent must be a RelativeLayout and the params must already exist; otherwise the
        // cast or the calls below fail.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.setMargins((int) -(strokeWidth * 2), 0, 0, 0);
        // For example, viewHeight 100, offset 10.7 and stroke 3 give 100 + 10 + 4 = 114, each part
        // truncated separately; the left margin of −6 moves the view left past the parent's edge.
        params.height = viewHeight + (int) offset + (int) (strokeWidth * 1.5f);

        setLayoutParams(params);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float startX = strokeWidth;
        float startY = lineOffset;
        float endY = measuredHeight - (arrowSize + strokeWidth);
        float startArrowX = startX + arrowSize;
        float startArrowY = measuredHeight - (strokeWidth);
        float endArrowX = startX + lineLength;
        float endArrowY = startArrowY;

        path.moveTo(startX, startY);
        path.lineTo(startX, endY);

        RectF rectF = new RectF();
        // With stroke 3 the corner box spans x 3–27 and y H−24 to H−3. The 90° sweep starting at
        // 90° runs from its bottom centre (15, H−3) to its left middle (3, H−13.5), just below
        // where the vertical stroke ends at H−15.
        rectF.set(startX, measuredHeight - (arrowSize * 2), startX + (arrowSize * 2), measuredHeight - (strokeWidth));
        path.addArc(rectF, 90, 90);

        // Starts at x 15, the arc's bottom end, so the horizontal stroke continues the corner out
        // to x 3 + lineLength.
        path.moveTo(startArrowX, startArrowY);
        path.lineTo(endArrowX, endArrowY);

        canvas.drawPath(path, paint);
    }
}
