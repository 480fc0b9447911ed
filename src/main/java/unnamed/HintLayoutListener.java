/*
 * Runs on every global layout pass until the fragment's hint layout has a width. Then, once only,
 * it shows the hint anchored at the sound layout's first child within mainLayout, marks the
 * fragment's hint as shown and raises the stored button-hint count.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Shows the sound button hint of a VocabFragment once its hint layout has been measured, then
 * removes itself.
 */
public class HintLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final VocabFragment fragment;
    public final View mainLayout;
    public final String hint;

    public HintLayoutListener(VocabFragment fragment, View mainLayout, String hint) {
        this.fragment = fragment;
        this.mainLayout = mainLayout;
        this.hint = hint;
    }

    @Override
    public void onGlobalLayout() {
        // A width of zero means the hint layout is not measured yet; returning keeps the listener
        // attached for the next pass.
        if (VocabFragment.getHintLayout(fragment).getWidth() <= 0) {
            return;
        }
        VocabFragment.getHintLayout(fragment).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        VocabFragment.getHintLayout(fragment).showHint(VocabFragment.getSoundLayout(fragment).getChildAt(0), mainLayout, hint);
        VocabFragment.setHintShown(fragment, true);
        AppComponents.getInstance().preferences.increaseButtonHintCount();
    }
}
