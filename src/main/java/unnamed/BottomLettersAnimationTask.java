package unnamed;

import android.view.animation.Animation;

/**
 * Animates the bottom row of letter buttons, half an animation after the top row (phone layout).
 * It is the last row animated, so it posts the follow-up task.
 */
public class BottomLettersAnimationTask implements Runnable {
    public final GameFragment2 fragment;
    public final Animation animation;
    public final boolean hide;

    public BottomLettersAnimationTask(GameFragment2 fragment, Animation animation, boolean hide) {
        this.fragment = fragment;
        this.animation = animation;
        this.hide = hide;
    }

    @Override
    public void run() {
        GameFragment2.dispatchAnimateLayout(fragment, GameFragment2.getBottomLettersLayout(fragment), animation, hide, true);
    }
}
