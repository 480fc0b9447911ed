/*
 * Passes each tap on an option card, with the tapped view, to the listen-and-choose page.
 */
package unnamed;

import android.view.View;

/** An option card of the listen-and-choose page. */
public class CardClickListener implements View.OnClickListener {
    public final GameLetterFragment fragment;

    public CardClickListener(GameLetterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        GameLetterFragment.onCardClicked(fragment, view);
    }
}
