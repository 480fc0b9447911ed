package unnamed;

import android.widget.Button;

/**
 * Runs once the choose-word page's view is attached: a check of a right pick that was pending when
 * the page was saved ("siCS") runs now, so the page moves on as it would have.
 */
public class ViewSetupTask implements Runnable {
    public final GameChoiceFragment fragment;

    public ViewSetupTask(GameChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!GameChoiceFragment.isAnswering(fragment) || fragment.choiceButtons == null) {
            return;
        }
        for (Button button : fragment.choiceButtons) {
            if (Boolean.TRUE.equals(button.getTag())) {
                fragment.setButtonsEnabled(false);
                GameChoiceFragment.onAnswerChecked(fragment, button);
                return;
            }
        }
    }
}
