/*
 * Click listener that ignores the clicked view and passes every click to RateHelper.handleClick
 * with the stored target.
 */
package unnamed;

import android.view.View;

public class DelegatingClickListener implements View.OnClickListener {
    public final RateHelper target;

    public DelegatingClickListener(RateHelper target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        RateHelper.handleClick(target);
    }
}
