package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The animator of the search category list; SearchActivity sets how long rows take to come in
 * and go out when a category folds.
 */
public class SearchItemAnimator extends DefaultItemAnimator {
}
