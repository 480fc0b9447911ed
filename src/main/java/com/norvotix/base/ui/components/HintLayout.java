/*
 * A frame layout that places its tv_hint child above an anchor view. showHint sets the text,
 * stores the anchor's bounds relative to a sibling and keeps the hint invisible until it has been
 * measured. updateHintMargins then computes the margins from the hint's size and shows it. Saved
 * state is wrapped in a Bundle under "si0" and unwrapped on restore.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvotix.finnish.R;

import unnamed.AppUtils;
import unnamed.HintLayoutChangeListener;

public class HintLayout extends FrameLayout {

    /**
     * Static and shared by all instances; it is read only in initHint, so a change affects only
     * layouts built afterwards.
     */
    public static int hintMarginDp = 50;
    public int marginPx;

    public HintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHint(context, attrs, defStyle);
    }

    public HintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHint(context, attrs, 0);
    }

    public HintLayout(Context context) {
        super(context);
        initHint(context, null, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HintLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initHint(context, attrs, defStyle);
    }

    public static void refreshHintMargins(HintLayout layout) {
        layout.updateHintMargins();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hintView == null) {
            return;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle b = (Bundle) state;
            // Unwraps the state that onSaveInstanceState stored; states of any other type are
            // passed to super unchanged.
            super.onRestoreInstanceState(b.getParcelable("si0"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable state = super.onSaveInstanceState();
        final Bundle b = new Bundle();
        b.putParcelable("si0", state);
        return b;
    }

    public final void initHint(Context context, AttributeSet attrs, int defStyle) {
        AppUtils.setSoftwareLayerIfNeeded(this, true);
        Context ctx = getContext();
        final float scaleFactor = ctx.getResources().getDisplayMetrics().density;
        // Converts dp to pixels and truncates; for example, density 1.5 gives 75 px and density
        // 2.0 gives 100 px.
        marginPx = (int)(scaleFactor * hintMarginDp);
    }

    public TextView hintView;
    public Rect anchorRect;

    public void showHint(View anchor, View sibling, String hint) {
        // showHint needs a TextView with id tv_hint inside this layout.
        hintView = (TextView) findViewById(R.id.tv_hint);

        hintView.setText(hint);

        anchorRect = AppUtils.getRelativeBounds(anchor, sibling);

        // If the hint has not been measured yet, this returns early and the hint stays invisible
        // until updateHintMargins runs again.
        updateHintMargins();

        // INVISIBLE rather than GONE, so the hint is still measured and laid out and gets a
        // height.
        hintView.setVisibility(View.INVISIBLE);
        hintView.addOnLayoutChangeListener(new HintLayoutChangeListener(this));
        hintView.requestLayout();
    }

    public final void updateHintMargins() {
        // A height of 0 means the hint has not been measured, and the margins below would be
        // wrong.
        if (hintView == null || hintView.getHeight() <= 0) {
            return;
        }

        LayoutParams lp = (LayoutParams) hintView.getLayoutParams();
        // Puts the hint's bottom edge on the anchor's top; for example, anchor top 300 and hint
        // height 80 give a top margin of 220.
        lp.topMargin = anchorRect.top - hintView.getHeight();
        if (AppUtils.isRtlView(this)) {
            lp.rightMargin = (getWidth() - anchorRect.right) - hintView.getWidth() + (anchorRect.width() / 2) + marginPx;
        } else {
            // Puts the hint's right edge marginPx past the anchor's centre. For example, anchor
            // left 100, width 40, hint width 200 and marginPx 100 give 100 - 200 + 20 + 100 = 20.
            // The right-to-left branch mirrors this from the layout's right edge.
            lp.leftMargin = anchorRect.left - hintView.getWidth() + (anchorRect.width() / 2) + marginPx;
        }
        hintView.setVisibility(View.VISIBLE);
    }

}
