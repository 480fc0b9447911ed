package unnamed;

import android.view.View;

import com.norvotix.base.StatsActivity;

/** A click on a statistics card's title asks for help on that card; the title's tag is its index. */
public class StatsTitleClickListener implements View.OnClickListener {
    public final StatsActivity activity;

    public StatsTitleClickListener(StatsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatsActivity.sendSectionRequest(activity, (int) v.getTag());
    }
}
