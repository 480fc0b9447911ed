/*
 * Sizes a FrameLayout to an aspect ratio, 1.91 by default. In landscape the box is that many times
 * wider than it is tall. Otherwise it is as wide as the base and 1/1.91 of it tall. It then
 * shrinks, keeping the ratio, to fit the given spec sizes.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AppUtils;

public class MVLayout extends FrameLayout
{
    /**
     * The preset aspect ratio that the view should size itself to
     */
    public float aspectRatio;

    /**
     * Whether or not the device is in landscape-oriented mode
     */
    public boolean landscape;

    public MVLayout(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public MVLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MVLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle)
    {
        // Orientation is read once here, so this instance does not follow later orientation
        // changes.
        landscape = AppUtils.isLandscape(context);
        this.aspectRatio = 1.91f;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int selfWidth0 = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight0 = MeasureSpec.getSize(heightMeasureSpec);

        // The base is the smaller of the two spec sizes, or whichever one is positive; if both are
        // 0 the result is 0 by 0.
        float selfWidth1 = selfHeight0 <= 0 ? selfWidth0 : selfWidth0 <= 0 ? selfHeight0 : Math.min(selfWidth0, selfHeight0);
        float selfHeight1 = selfWidth1;

        selfWidth1 *= landscape ? aspectRatio : 1;
        selfHeight1 *= !landscape ? 1 / aspectRatio : 1;

        // The two clamps keep the ratio. Landscape with width 1000 and height 400 gives base 400,
        // then 764 by 400, which fits. Portrait with width 360 and height 0 gives 360 by 188.
        if (selfHeight0 > 0 && selfHeight1 > selfHeight0)
        {
            selfWidth1 *= (selfHeight0 / selfHeight1);
            selfHeight1 = selfHeight0;
        }

        if (selfWidth0 > 0 && selfWidth1 > selfWidth0)
        {
            selfHeight1 *= (selfWidth0 / selfWidth1);
            selfWidth1 = selfWidth0;
        }

        // Both specs are EXACTLY, so the children are measured inside the fixed computed box.
        int selfWidth2 = MeasureSpec.makeMeasureSpec((int) Math.round(selfWidth1), MeasureSpec.EXACTLY);
        int selfHeight2 = MeasureSpec.makeMeasureSpec((int) Math.round(selfHeight1), MeasureSpec.EXACTLY);
        Point p = new Point(selfWidth2, selfHeight2);
        super.onMeasure(p.x, p.y);
    }
}
