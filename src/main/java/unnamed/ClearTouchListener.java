package unnamed;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.norvotix.base.SearchActivity;
import com.norvotix.base.ui.components.ClearableEditText;

/**
 * Touches on the clear icon at the right end of a ClearableEditText empty the field; the search
 * screen keeps the keyboard up for the next query. Other touches go to the field.
 */
public class ClearTouchListener implements View.OnTouchListener {
    public final ClearableEditText text;

    public ClearTouchListener(ClearableEditText text) {
        this.text = text;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable clear = ClearableEditText.getClearDrawable(text);
        if (!ClearableEditText.isClearShown(text) || clear == null) {
            return false;
        }
        // The icon area is its width plus the right padding, measured from the right edge.
        int iconStart = text.getWidth() - text.getPaddingRight() - clear.getIntrinsicWidth();
        if (event.getX() < iconStart) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            text.setText("");
            ClearableEditText.OnClearListener listener = ClearableEditText.getClearListener(text);
            if (listener instanceof SearchClearListener) {
                SearchActivity.showSoftKeyboardFor(((SearchClearListener) listener).activity, text);
            }
        }
        return true;
    }
}
