/*
 * Forwards a click to the stored view only when TutorialManager.advance(owner) returns true;
 * otherwise the click does nothing.
 */
package unnamed;

import android.view.View;

public class ConditionalClickListener implements View.OnClickListener {
  public final View view;
  public final TutorialManager owner;

  public ConditionalClickListener(TutorialManager owner, View view) {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public void onClick(View v) {
    if (TutorialManager.advance(owner)) {
      view.callOnClick();
    }

  }
}
