package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.norvotix.base.GameActivity;

import java.lang.ref.WeakReference;

/**
 * Listens to the grow animation that brings up GameActivity's pause panel (pause true) or end
 * panel: the panel shows as it starts, and once it is up the tutorial step of the panel's button
 * (play, or next game) is queued and shown.
 */
public class ShowListener implements Animation.AnimationListener {
    public final WeakReference<GameActivity> activityRef;
    public final View panel;
    public final View freeLayout;
    public final boolean pause;

    public ShowListener(GameActivity activity, View panel, View freeLayout, boolean pause) {
        this.activityRef = new WeakReference<>(activity);
        this.panel = panel;
        this.freeLayout = freeLayout;
        this.pause = pause;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        panel.setVisibility(View.VISIBLE);
        if (freeLayout != null) {
            freeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        GameActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppComponents.getInstance().tutorialManager.queueTutorial(activity, TutorialManager.TutorialScreen.AT_GAME,
                pause ? TutorialManager.ViewTag.VT_PLAY : TutorialManager.ViewTag.VT_NEXT_GAME);
        AppUtils.postDelayedStart(activity, TutorialManager.TutorialScreen.AT_GAME, activity, false, false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
