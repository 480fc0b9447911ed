package unnamed;

import android.widget.Button;

/** The choose-word page's check of a right pick, after the answer delay. */
public class AnswerCheckTask implements Runnable {
    public final GameChoiceFragment fragment;
    public final Button button;

    public AnswerCheckTask(GameChoiceFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void run() {
        GameChoiceFragment.onAnswerChecked(fragment, button);
    }
}
