package unnamed;

import android.support.v4.view.ViewPager;

/** Sets up the vocabulary game's word pager: a gap between the word pages. */
public final class ViewPagerHelper {

    /** The gap between two pages, in dp. */
    public static final int PAGE_MARGIN_DP = 8;

    private ViewPagerHelper() {
    }

    public static void setup(ViewPager viewPager) {
        float density = viewPager.getResources().getDisplayMetrics().density;
        viewPager.setPageMargin((int) (PAGE_MARGIN_DP * density));
    }
}
