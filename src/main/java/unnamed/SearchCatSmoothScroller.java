package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;

import com.norvotix.base.ui.search.SearchCatLayoutManager;

/**
 * Smooth scroll of the search category list: the target item ends at the top of the list.
 */
public class SearchCatSmoothScroller extends LinearSmoothScroller {
    public final SearchCatLayoutManager layoutManager;

    public SearchCatSmoothScroller(SearchCatLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
