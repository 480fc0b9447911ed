/*
 * Tracks each press from down to up and on release returns true only when the finger moved and
 * lifted outside the view's bounds trimmed by 30 pixels on the left and right.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class SlideTouchListener implements View.OnTouchListener {
    public Rect touchArea;
    public boolean moved;

    public SlideTouchListener(PositionFragment host) {}

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Built from getLeft and getTop, so it is in the parent's coordinates; the 30
                // pixel inset narrows it only horizontally.
                touchArea = new Rect(view.getLeft() + 30, view.getTop(), view.getRight() - 30, view.getBottom());
                moved = false;

                break;

            case MotionEvent.ACTION_MOVE:

                moved = true;

                break;

            case MotionEvent.ACTION_UP:

                // getX and getY are relative to the view, so adding left and top puts the point in
                // the same coordinates as touchArea; a release inside falls through to return
                // false.
                if (touchArea.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY()))
                    break;
                else
                    return moved;

        }
        return false;
    }
}
