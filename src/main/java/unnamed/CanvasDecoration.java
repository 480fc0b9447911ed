package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Something painted onto a canvas within bounds given through setBounds.
 */
public abstract class CanvasDecoration {
    public abstract void draw(Canvas canvas);
    public abstract void setBounds(Rect bounds);
}
