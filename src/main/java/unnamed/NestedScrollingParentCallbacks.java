/*
 * Extends the support NestedScrollingParent with overloads that take an extra int type, so each
 * callback also names its scroll kind; onNestedPreScroll reports what it takes through consumed.
 */
package unnamed;

import android.view.View;

public interface NestedScrollingParentCallbacks extends android.support.v4.view.NestedScrollingParent {
    void onStopNestedScroll(View target, int type);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);

    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);
}
