package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;

/**
 * Ends the animation of a layout of letter buttons: a hidden layout becomes invisible, a shown
 * one gets its buttons enabled again (buttons locked by tag 1 stay disabled).
 */
public class LettersLayoutAnimationListener implements Animation.AnimationListener {
    public final GameFragment2 fragment;
    public final boolean hide;
    public final ViewGroup layout;

    public LettersLayoutAnimationListener(GameFragment2 fragment, boolean hide, ViewGroup layout) {
        this.fragment = fragment;
        this.hide = hide;
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (hide) {
            layout.setVisibility(View.INVISIBLE);
            return;
        }
        enableButtons(layout);
    }

    public final void enableButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                GameFragment2.dispatchSetButtonEnabledState(fragment, (Button) child, true);
            } else if (child instanceof ViewGroup) {
                enableButtons((ViewGroup) child);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
