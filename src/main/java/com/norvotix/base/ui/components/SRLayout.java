/*
 * Measures itself as a box built from the smaller available side: a square when aspectRatio is 1,
 * widened by aspectRatio in landscape or made taller by 1/aspectRatio in portrait. The box is then
 * shrunk proportionally to fit, and exact specs are passed to FrameLayout so children measure
 * against it.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AppUtils;

/**
 * Special layout for creating Square placeholders
 */
public class SRLayout extends FrameLayout {
    /**
     * Read once at construction, so an orientation change takes effect only in a new instance.
     */
    public boolean landscape;
    public float aspectRatio;

    public SRLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SRLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        landscape = AppUtils.isLandscape(context);
        aspectRatio = 1.0f;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int availHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        float width, height;

        // If either available size is 0 both sides become 0, and the clamps below are skipped.
        width = Math.min(availWidth, availHeight);
        height = Math.min(availWidth, availHeight);

        if (landscape) {
            width *= aspectRatio;

        } else {
            height *= (1f / aspectRatio);
        }


        // clamp to available space
        if (availHeight > 0 && height > availHeight) {
            width *= availHeight / height;
            height = availHeight;
        }

        // Landscape, 1000x600 available, ratio 2: the square is 600, width grows to 1200, so
        // height is scaled to 500 and width set to 1000.
        if (availWidth > 0 && width > availWidth) {
            height *= availWidth / width;
            width = availWidth;
        }

        Point size = new Point(
                View.MeasureSpec.makeMeasureSpec(Math.round(width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.round(height), View.MeasureSpec.EXACTLY));


        super.onMeasure(size.x, size.y);
    }
}
