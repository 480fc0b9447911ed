package unnamed;

import android.view.View;

import com.norvotix.base.ui.components.TutorialLayout;

/**
 * The tutorial's OK button and a tap on the overlay go on to the next step. Taps while the
 * spotlight is still shrinking are ignored.
 */
public class TutorialClickListener implements View.OnClickListener {

    public final TutorialManager owner;
    public final TutorialLayout layout;

    public TutorialClickListener(TutorialManager owner, TutorialLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (!layout.isAnimating()) {
            owner.onNextStep();
        }
    }
}
