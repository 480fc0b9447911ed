/*
 * Forwards every click on the view it is set on to the host fragment's autoPressNextLetter.
 */
package unnamed;

import android.view.View;

public class OnClickDelegate implements View.OnClickListener {
    public final WordGameFragment host;
    public OnClickDelegate(WordGameFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.autoPressNextLetter();
    }
}
