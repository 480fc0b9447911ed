/*
 * Draws a CanvasDecoration clipped to this drawable's bounds, then the wrapped drawable in the
 * bounds shrunk by padding, and forwards state, alpha and colour filter to the wrapped drawable.
 * As that drawable's callback, it passes its invalidate and schedule requests on as its own. With
 * a null wrapped drawable, only the decoration is drawn and the intrinsic sizes are -1.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background wrapper: paints a CanvasDecoration over the whole bounds, then the wrapped drawable
 * inset by padding (the decoration's insets).
 */
public class DecoratedDrawable extends Drawable implements Drawable.Callback {

    public final Drawable drawable;
    public final CanvasDecoration decoration;
    public final Rect padding;

    public DecoratedDrawable(Drawable drawable, CanvasDecoration decoration, Rect padding) {
        this.drawable = drawable;
        this.decoration = decoration;
        this.padding = padding;
        if (drawable != null) {
            // Without this registration, the wrapped drawable's invalidations and animation frames
            // would not reach this drawable's host.
            drawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The clip keeps the decoration inside the bounds, and restoring before the inner draw
        // leaves the wrapped drawable unclipped.
        int count = canvas.save();
        canvas.clipRect(getBounds());
        decoration.draw(canvas);
        canvas.restoreToCount(count);
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            // With bounds (0,0,200,100) and padding (8,4,8,4), the wrapped drawable gets
            // (8,4,192,96).
            drawable.setBounds(bounds.left + padding.left, bounds.top + padding.top,
                    bounds.right - padding.right, bounds.bottom - padding.bottom);
        }
    }

    @Override
    public boolean getPadding(Rect out) {
        // Starts from the wrapped drawable's own padding, or zero, so its left padding 4 plus
        // padding.left 8 reports 12; the result is always true.
        if (drawable == null || !drawable.getPadding(out)) {
            out.set(0, 0, 0, 0);
        }
        out.left += padding.left;
        out.top += padding.top;
        out.right += padding.right;
        out.bottom += padding.bottom;
        return true;
    }

    @Override
    public boolean isStateful() {
        return drawable != null && drawable.isStateful();
    }

    @Override
    public boolean onStateChange(int[] state) {
        return drawable != null && drawable.setState(state);
    }

    @Override
    public int getIntrinsicWidth() {
        // An inner width of 100 with left and right padding of 8 gives 116.
        return drawable == null ? -1 : drawable.getIntrinsicWidth() + padding.left + padding.right;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable == null ? -1 : drawable.getIntrinsicHeight() + padding.top + padding.bottom;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the wrapped drawable, never the decoration.
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
