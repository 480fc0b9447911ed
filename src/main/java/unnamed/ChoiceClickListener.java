/*
 * Passes each tap on a choice button to the choose-word page, cast to Button, so it must be set
 * only on buttons.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

/** A choice button of the choose-word page. */
public class ChoiceClickListener implements View.OnClickListener {
    public final GameChoiceFragment fragment;

    public ChoiceClickListener(GameChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        GameChoiceFragment.onChoiceClicked(fragment, (Button) view);
    }
}
