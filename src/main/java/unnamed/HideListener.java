package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.norvotix.base.GameActivity;

import java.lang.ref.WeakReference;

/**
 * Listens to the shrink animation that takes away GameActivity's pause or end panel: once it has
 * run, the panel, the stop layout that holds it and the free layout are hidden, so the game gets
 * the touches again.
 */
public class HideListener implements Animation.AnimationListener {
    public final WeakReference<GameActivity> activityRef;
    public final View panel;
    public final View stopLayout;
    public final View freeLayout;

    public HideListener(GameActivity activity, View panel, View stopLayout, View freeLayout) {
        this.activityRef = new WeakReference<>(activity);
        this.panel = panel;
        this.stopLayout = stopLayout;
        this.freeLayout = freeLayout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activityRef.get() == null) {
            return;
        }
        panel.setVisibility(View.INVISIBLE);
        stopLayout.setVisibility(View.GONE);
        if (freeLayout != null) {
            freeLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
