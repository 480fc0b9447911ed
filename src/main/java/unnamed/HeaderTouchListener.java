package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the whole word row pressed while its header is touched. The touch is not consumed, so
 * the header's click still follows.
 */
public class HeaderTouchListener implements View.OnTouchListener {
    public final SearchWordsAdapter.WordViewHolder holder;
    public final View rootView;

    public HeaderTouchListener(SearchWordsAdapter.WordViewHolder holder, View rootView) {
        this.holder = holder;
        this.rootView = rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (rootView == null) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                rootView.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rootView.setPressed(false);
                break;
        }
        return false;
    }
}
