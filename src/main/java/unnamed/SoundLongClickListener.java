package unnamed;

import android.view.View;

import com.norvotix.base.ui.components.DynamicPosLayout;

/**
 * A long press on a sound button of a game page (the normal or the slow one) swaps it with the
 * other button of the page's sound layout, like a swipe does.
 */
public class SoundLongClickListener implements View.OnLongClickListener {
    public final BaseGameFragment<?> page;

    public SoundLongClickListener(BaseGameFragment<?> page) {
        this.page = page;
    }

    /**
     * Returning true consumes the long press, so no click is delivered after it.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getParent() instanceof DynamicPosLayout) {
            ((DynamicPosLayout) view.getParent()).switchView(view, DynamicPosLayout.SwipeDirection.D_RIGHT, true);
        }
        return true;
    }
}
