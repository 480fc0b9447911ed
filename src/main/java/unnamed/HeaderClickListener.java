package unnamed;

import android.view.View;

import com.norvotix.base.SearchActivity;
import com.norvotix.finnish.R;

/**
 * Forwards a click to the header view found inside the clicked view, then removes the
 * click listener from {@code selfView}.
 */
public class HeaderClickListener implements View.OnClickListener {

    public final View selfView;

    /**
     * The activity argument is not kept.
     */
    public HeaderClickListener(SearchActivity activity, View selfView) {
        this.selfView = selfView;
    }

    @Override
    public void onClick(View v) {
        View view = v.findViewById(R.id.view_click_header);
        if (view != null) {
            view.callOnClick();
        }

        // Removing selfView's listener makes later clicks on selfView do nothing.
        this.selfView.setOnClickListener(null);
    }
}
