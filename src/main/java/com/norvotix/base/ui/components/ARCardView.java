/*
 * Card view that sizes itself to a fixed width-to-height ratio chosen by a layout mode. init
 * stores the landscape check in isTablet and then applies a mode, which sets aspectRatio.
 * onMeasure scales the smaller available side by that ratio, shrinks the result to fit both
 * bounds, and passes exact specs to CardView. isTablet must be set before setARLayoutMode runs,
 * because the ratio depends on it.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.norvotix.finnish.R;

import unnamed.AppUtils;

public class ARCardView extends CardView {

    public boolean isTablet;
    public float aspectRatio;  // width to height ratio of the card

    public enum LayoutMode{
        ARL_IMAGE,
        ARL_IMAGE_TEXT
    }

    public ARCardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ARCardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.cardViewStyle);
        init(context, attrs, 0);
    }

    public ARCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public final void init(Context context, AttributeSet attrs,
                      int defStyle) {
        isTablet = AppUtils.isLandscape(context);
        setARLayoutMode(LayoutMode.ARL_IMAGE_TEXT);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // When one side is unspecified and reports 0, the other side alone sets the base size.
        float minS = (w > 0 && h > 0) ? Math.min(w, h) : Math.max(w, h);
        float nw = minS * (isTablet ? aspectRatio : 1.f);
        // In tablet mode only the width is stretched, and on phones only the height is. For
        // example, a phone in image-text mode (0.82) with width 400 and height 0 measures 400 by
        // about 488.
        float nh = minS * (!isTablet ? 1.f / aspectRatio : 1.f);
        if(h > 0 && nh > h){
            nw = nw * ((float) h / nh);
            nh = h;
        }
        // Both clamps keep the ratio. A tablet in image-text mode (1.35) offered 500 by 400 first
        // gets 540 by 400, and this step then scales it to 500 by about 370.
        if(w > 0 && nw > w){
            nh = nh * ((float) w / nw);
            nw = w;
        }
        Point size = new Point(MeasureSpec.makeMeasureSpec(Math.round(nw), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(Math.round(nh), MeasureSpec.EXACTLY));
        super.onMeasure(size.x, size.y);
    }

    public void setARLayoutMode(LayoutMode newValue){
        switch (newValue){
            case ARL_IMAGE:
                aspectRatio = isTablet ? 1.28f : 1.f;
                break;
            case ARL_IMAGE_TEXT:
                aspectRatio = isTablet ? 1.35f : 0.82f;
                break;
        }
    }

}
