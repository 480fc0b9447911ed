/*
 * Each call builds a new centered TextView from the fragment's activity, full width and wrapped
 * height, with text size 18 in scaled pixels, TextView's default unit.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/** Makes the two text views of an option card's text switcher on the listen-and-choose page. */
public class LetterViewFactory implements ViewSwitcher.ViewFactory {
    public final GameLetterFragment fragment;

    public LetterViewFactory(GameLetterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View makeView() {
        TextView view = new TextView(fragment.getActivity());
        // FrameLayout params fit because ViewSwitcher is a FrameLayout, so its two views lie on
        // top of each other.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        return view;
    }
}
