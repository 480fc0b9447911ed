/*
 * Click handler that tells the given GameLetterFragment to advance by calling its static
 * setAdvancing with true.
 */
package unnamed;

import android.view.View;

public class ConsentAcceptListener implements View.OnClickListener {

    public final GameLetterFragment dialog;

    public ConsentAcceptListener(GameLetterFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        GameLetterFragment.setAdvancing(dialog, true);
    }
}
