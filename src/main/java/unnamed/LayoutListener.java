/*
 * Fires on the first global layout pass after being registered on the overlay's tree observer. It
 * then hands the activity, screen and callback on to owner.showStep, which shows the tutorial
 * step.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Shows the tutorial step once the overlay has been laid out, then stops listening.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TutorialManager owner;
    public final View layout;
    public final Activity activity;
    public final TutorialManager.TutorialScreen screen;
    public final TutorialManager.TutorialCallback callback;

    public LayoutListener(TutorialManager owner, View layout, Activity activity, TutorialManager.TutorialScreen screen, TutorialManager.TutorialCallback callback) {
        this.owner = owner;
        this.layout = layout;
        this.activity = activity;
        this.screen = screen;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        // Detaching comes first; otherwise every later layout pass, including ones the step itself
        // causes, would call showStep again.
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        owner.showStep(activity, screen, callback);
    }
}
