package unnamed;

import android.view.View;

import com.norvotix.base.ui.components.HintLayout;

/**
 * Waits for the hint text view's first layout with a height, then places the hint above its anchor
 * and lays it out again at the new margins. It removes itself after that.
 */
public class HintLayoutChangeListener implements View.OnLayoutChangeListener {
    public final HintLayout layout;

    public HintLayoutChangeListener(HintLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onLayoutChange(final View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top <= 0) {
            return;
        }
        v.removeOnLayoutChangeListener(this);
        HintLayout.refreshHintMargins(layout);
        v.post(new Runnable() {
            @Override
            public void run() {
                v.requestLayout();
            }
        });
    }
}
