/*
 * Long-press handler that makes the fragment's sound layout switch the pressed view with a
 * rightward swipe; returning true consumes the press, so no click follows it.
 */
package unnamed;

import android.view.View;

import com.norvotix.base.ui.components.DynamicPosLayout;

public class AnchorLongClickListener implements View.OnLongClickListener {
    public final GameLetterFragment anchor;

    public AnchorLongClickListener(GameLetterFragment fragment) {
        this.anchor = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        GameLetterFragment fragment = this.anchor;
        GameLetterFragment.getSoundLayout(fragment).switchView(view, DynamicPosLayout.SwipeDirection.D_RIGHT, true);
        return true;
    }
}
