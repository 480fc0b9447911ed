package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Something painted onto a canvas around a content area. setBounds fills the given rect with the
 * space the decoration takes on each side of the content (MaterialButton insets its ripple clip by
 * it, DecoratedDrawable its wrapped drawable).
 */
public abstract class CanvasDecoration {
    public abstract void draw(Canvas canvas);
    public abstract void setBounds(Rect bounds);
}
