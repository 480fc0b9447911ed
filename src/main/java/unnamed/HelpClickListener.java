package unnamed;

import android.view.View;

/**
 * The help button of the listen-and-write page: presses the button of the next missing letter,
 * which counts the word as not known.
 */
public class HelpClickListener implements View.OnClickListener {
    public final GameFragment2 fragment;

    public HelpClickListener(GameFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        GameFragment2.showHintFor(fragment);
    }
}
