package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Drop shadow under a rounded rectangle, for buttons on API levels without elevation. The shadow
 * takes half its size on the left, top and right of the content and its full size below.
 */
public class ShadowDecoration extends CanvasDecoration {

    public final float cornerRadius;
    public final int shadowSize;
    public final Paint paint;

    public ShadowDecoration(Resources resources, float cornerRadius, int shadowSize) {
        this.cornerRadius = cornerRadius;
        this.shadowSize = Math.max(0, shadowSize);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0x40, 0, 0, 0));
    }

    /**
     * Draws into the canvas clip, which DecoratedDrawable sets to its bounds: the content's
     * rounded rectangle moved down by half the shadow size.
     */
    @Override
    public void draw(Canvas canvas) {
        if (shadowSize == 0) {
            return;
        }
        Rect clip = canvas.getClipBounds();
        Rect insets = new Rect();
        setBounds(insets);
        RectF shadow = new RectF(clip.left + insets.left, clip.top + insets.top + shadowSize / 2f,
                clip.right - insets.right, clip.bottom - insets.bottom + shadowSize / 2f);
        canvas.drawRoundRect(shadow, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setBounds(Rect bounds) {
        int half = shadowSize / 2;
        bounds.set(half, half, half, shadowSize);
    }
}
