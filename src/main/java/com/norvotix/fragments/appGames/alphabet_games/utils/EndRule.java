/*
 * Mirror of BeginRule on the right edge. It draws a light grey vertical stroke at the right from
 * lineOffset, a quarter-circle corner at the bottom right, and a horizontal stroke running left to
 * endX. setRuleLayout turns a length into endX using the width recorded by onMeasure, so it needs
 * a measured view; before measuring, measuredWidth is 0 and endX comes out negative.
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

public class EndRule extends View {
    public EndRule(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public Paint paint;
    public Path path;

    public final float strokeWidth;
    public float arrowSize;

    {
        // Runs after the super constructor and before initPaint, so the stroke width is known when
        // the paint is built.
        strokeWidth = getResources().getInteger(R.integer.end_begin_rule_strokeWidth);
    }

    public float measuredWidth = 0;
    public float measuredHeight = 0;

    /**
     * For example, width 200, length 80 and stroke 3 give an endX of 123; the value is not
     * recalculated when the view is measured again.
     */
    public float endX = 0;
    public float lineOffset = 10;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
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
        arrowSize = strokeWidth * 4;
    }

    public void setRuleLayout(float offset, float length, int viewHeight) {
        lineOffset = offset;
        endX = measuredWidth - length + strokeWidth;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // The right margin of −6 (with stroke 3) pushes the view past the parent's right edge; the
        // height formula is the same one BeginRule uses.
        params.setMargins(0, 0, (int) -(strokeWidth * 2), 0);
        params.height = viewHeight + (int) offset + (int) (strokeWidth * 1.5f);

        setLayoutParams(params);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float startX = measuredWidth - (strokeWidth);
        float startY = lineOffset;
        // With stroke 3 and arrowSize 12, the vertical stroke stops at H−12.
        float endY = measuredHeight - arrowSize;
        float startArrowX = measuredWidth - arrowSize;
        float startArrowY = measuredHeight - (strokeWidth);
        float endArrowY = startArrowY;

        path.moveTo(startX, startY);
        path.lineTo(startX, endY);

        RectF rectF = new RectF();
        // The corner box spans x W−24 to W−3 and y H−24 to H−3. Starting at 0°, the 90° sweep runs
        // from its right middle (W−3, H−13.5) to its bottom centre (W−13.5, H−3).
        rectF.set(measuredWidth - (arrowSize * 2), measuredHeight - (arrowSize * 2),
                measuredWidth - (strokeWidth), measuredHeight - (strokeWidth));
        path.addArc(rectF, 0, 90);

        // Starts at W−12, next to the arc's bottom end, and runs left to endX.
        path.moveTo(startArrowX, startArrowY);
        path.lineTo(endX, endArrowY);

        canvas.drawPath(path, paint);
    }
}
